package com.valrato.cc.mvp.robot;

/**
 * Types of the robot chat lines.
 */
public class RobotChatType {
    /** what the user typed or chose */
    public static final int TYPE_INPUT = 1;
    /** the robot's reply */
    public static final int TYPE_REPLY = 2;
    /** a time label between history pages */
    public static final int TYPE_TIME = 3;
    /** the robot is thinking */
    public static final int TYPE_LOADING = 4;
    /** the robot could not answer */
    public static final int TYPE_FAIL = 5;
}
