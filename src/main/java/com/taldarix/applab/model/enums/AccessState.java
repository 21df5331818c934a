/*
 * Lists the three access levels a content element can have.
 */
package com.taldarix.applab.model.enums;

/**
 * Who may read a content element: everyone, those with an entitlement, or a metered number of
 * readers.
 */
public enum AccessState
{
	FREE,
	METERED,
	PROTECTED
}
