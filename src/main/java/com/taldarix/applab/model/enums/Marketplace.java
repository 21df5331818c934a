/*
 * Lists the store the app sells through, or none.
 */
package com.taldarix.applab.model.enums;

/**
 * The store that sells the app's content.
 */
public enum Marketplace
{
	GOOGLE,
	NONE
}
