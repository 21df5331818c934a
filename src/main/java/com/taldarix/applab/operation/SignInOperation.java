/*
 * Signs a user in by passing the stored username and password, with null as the third argument, to
 * the injected authentication provider. The operation is marked cancelable after the parent
 * constructor runs.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignInOperation extends Operation<Void>
{
	private final String _username;
	private final String _password;
	
	
	@Inject AuthenticationProvider _authenticationProvider;
	
	
	protected SignInOperation(String username, String password)
	{
		super(true);
		_username = username;
		_password = password;
		_isCancelable = true;
	}


	@Override
	protected void doWork() throws Throwable
	{
		_authenticationProvider.authenticate(_username, _password, null);
	}

}
