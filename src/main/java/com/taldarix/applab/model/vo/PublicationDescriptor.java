package com.taldarix.applab.model.vo;

public class PublicationDescriptor extends EntityDescriptor
{
}
