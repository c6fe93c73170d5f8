/*
 * Stand-in for the video player SDK's SuperPlayerModel (the player can't be had here): what to
 * play, with only the fields the app sets.
 */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerModel {
    public int appId;
    public String url;
}
