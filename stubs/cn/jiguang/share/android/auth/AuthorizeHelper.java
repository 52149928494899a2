/*
 * Stand-in for the share SDK's authorisation callback (JShare), which no registry here serves.
 */
package cn.jiguang.share.android.auth;

public interface AuthorizeHelper {

    void onAuthCancle();
}
