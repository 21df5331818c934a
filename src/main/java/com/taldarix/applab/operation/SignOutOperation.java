/*
 * Logs the current user out through the injected authentication provider. Its no-argument
 * constructor lets the injection adapter build the operation directly.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignOutOperation extends Operation<Void>
{
	@Inject AuthenticationProvider _authenticationProvider;
	
	
	protected SignOutOperation()
	{
		super(true);
	}


	@Override
	protected void doWork() throws Throwable
	{
		_authenticationProvider.logout();
	}

}
