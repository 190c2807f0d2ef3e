/*
 * Callbacks PrivatePolicyView fires for its allow, decline and document-link clicks.
 */
package com.calbedor.zhoushannews.customview;

public interface IOnPrivatePolicyHandler {
    void onAllow();
    void onNotAllow();
    void onReadUserProtocol();
    void onReadPrivatePolicy();
    void onReadUserInfoGuid();
}
