/*
 * Stand-in for the share SDK's platform (JShare), which no registry here serves: the platform that
 * a share result is reported for.
 */
package cn.jiguang.share.android.api;

public class Platform {

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
