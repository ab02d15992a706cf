package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo SDK (vendor SDK, absent here): a sign-in's access token. */
public class Oauth2AccessToken {
}
