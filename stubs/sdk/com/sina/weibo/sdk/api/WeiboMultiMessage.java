package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's share message: text and image parts.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
