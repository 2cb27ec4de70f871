package com.valrato.cc.mvp.robot;

import java.util.List;

/**
 * One page of earlier robot chat lines, newest first.
 */
public class RobotHistoryModel {
    /**
     * Never empty when handed to onHistory; the last entry is the oldest.
     */
    public List<RobotChatModel> records;
}
