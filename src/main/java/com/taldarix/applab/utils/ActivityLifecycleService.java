/*
 * Turns Android activity lifecycle callbacks into signals that other code can subscribe to. The
 * constructor registers a private listener on the application and creates one signal per lifecycle
 * event from SignalFactory. Each listener callback dispatches either the activity or an
 * ActivityBundle, which pairs the activity with its Bundle, on the matching signal. Four of the
 * signals have public getters, all typed as Signal<Activity>.
 */
package com.taldarix.applab.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {


    @Inject
    public ActivityLifecycleService(MainApplication application, SignalFactory signalFactory){
        // The listener is an inner class, so when events arrive it dispatches on the signal fields
        // of this instance. The service therefore receives events for every activity in the
        // application, not for one screen.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener()) ;
        _activityCreatedSignal = signalFactory.createSignal();
        _activityStartedSignal = signalFactory.createSignal();
        _activityResumedSignal = signalFactory.createSignal();
        _activityPostResumedSignal = signalFactory.createSignal();
        _activityPausedSignal = signalFactory.createSignal();
        _activityStoppedSignal = signalFactory.createSignal();
        _activitySaveInstanceStateSignal = signalFactory.createSignal();
        _activityDestroyedSignal = signalFactory.createSignal();
    }

    /**
     * Created and save-instance-state signals carry an ActivityBundle because those two callbacks
     * also supply a Bundle.
     */
    private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;

    public Signal<Activity> getActivityStartedSignal() {
        return _activityStartedSignal;
    }

    private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;

    public Signal<Activity> getActivityResumedSignal() {
        return _activityResumedSignal;
    }

    private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
    /**
     * Fired from the same resume callback as the resumed signal, immediately after it.
     */
    private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;

    public Signal<Activity> getActivityPausedSignal() {
        return _activityPausedSignal;
    }

    private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;

    public Signal<Activity> getActivityStoppedSignal() {
        return _activityStoppedSignal;
    }

    private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
    private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
    private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;


    /**
     * Pairs the activity with its bundle so that a signal carrying a single value can deliver
     * both. The bundle can be null, for example on a first creation with no saved state.
     */
    public static class ActivityBundle {
        public final Activity activity;
        public final Bundle bundle;

        public ActivityBundle(Activity activity, Bundle bundle){

            this.activity = activity;
            this.bundle = bundle;
        }
    }


    private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks{

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            _activityCreatedSignal.dispatch(new ActivityBundle(activity, bundle));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            _activityStartedSignal.dispatch(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The order matters: the resumed signal is dispatched first and the post-resumed
            // signal second.
            _activityResumedSignal.dispatch(activity);
            _activityPostResumedSignal.dispatch(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            _activityPausedSignal.dispatch(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            _activityStoppedSignal.dispatch(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            // The bundle here is the outgoing state that the activity is saving into, not state
            // being restored.
            _activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, bundle));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            _activityDestroyedSignal.dispatch(activity);
        }
    }
}
