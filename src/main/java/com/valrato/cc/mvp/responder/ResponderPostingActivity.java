package com.valrato.cc.mvp.responder;

/**
 * The ask screen as charts, tarot readings and web pages open it (same extras: title, text,
 * groupId, from, isFromChart, dataUrl, diceDataString, tarotText); the screen itself is
 * ResponderPostingActivity2.
 */
public class ResponderPostingActivity extends ResponderPostingActivity2 {
}
