package com.taldarix.applab.model.vo;

/**
 * Content with files of its own (articles, dynamic banners).
 */
public class DynamicContentDescriptor extends ContentDescriptor
{
}
