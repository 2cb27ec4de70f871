package com.valrato.cc.mvp.robot;

/**
 * Posted on the EventBus to close the robot page.
 */
public class FinishEvent {
}
