/*
 * Declares three no-argument policy callbacks: NotAllowPolicy, AllowPolicy and AllowPolicyYet.
 */
package com.calbedor.zhoushannews.customview;

public interface IMainActivityPrivateHandler {
    void NotAllowPolicy();
    void AllowPolicy();
    void AllowPolicyYet();

}
