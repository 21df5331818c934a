/*
 * The task types that select the OperationManager's maps of running operations.
 */
package com.taldarix.applab.operation;

/**
 * The kinds of operation the OperationManager runs once per key.
 */
public enum OperationTaskType
{
	DYNAMIC_BANNER_DOWNLOAD,
	SHARED_RESOURCE_UPDATE_CHECK
}
