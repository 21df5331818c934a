package com.taldarix.applab.webview;

public enum GestureTarget {

     WEBVIEW, //this webview wants this gesture.

     CENTRAL, //the main gesture detector gets this gesture.

     /**
      * Not decided yet. touchmove forwards the gesture to central only while the target is in this
      * state.
      */
     UNKNOWN
}
