/*
 * Stand-in for the share SDK's platform (JShare), which no registry here serves: the platform that
 * a share result is reported for. The app reads nothing from it.
 */
package cn.jiguang.share.android.api;

public class Platform {
}
