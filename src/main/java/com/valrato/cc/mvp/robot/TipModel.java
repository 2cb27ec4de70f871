package com.valrato.cc.mvp.robot;

import java.io.Serializable;
import java.util.List;

/**
 * The texts the robot page starts with: greetings (one is sent to the robot), first tips (one is
 * shown) and sample questions (two are offered).
 */
public class TipModel implements Serializable {
    /**
     * The class is Serializable, so all three lists can travel as one extra in an Intent or
     * Bundle.
     */
    public List<String> greetings;
    public List<String> initTips;
    public List<String> questions;
}
