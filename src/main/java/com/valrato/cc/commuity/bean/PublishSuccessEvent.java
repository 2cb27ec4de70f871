package com.valrato.cc.commuity.bean;

/** Posted when a new community post was published, so the community lists reload. */
public class PublishSuccessEvent {
}
