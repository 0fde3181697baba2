package com.sydalin.app.z9dpai;

/**
 * BuildConfig 类
 *
 * <p>描述：应用构建配置</p>
 */
public final class BuildConfig {

    /** 调试模式 */
    public static final boolean DEBUG = false;

    /** 应用包名 */
    public static final String APPLICATION_ID = "com.sydalin.app.z9dpai";

    /** 构建类型 */
    public static final String BUILD_TYPE = "release";

    /** 产品风味 */
    public static final String FLAVOR = "pro";

    /** 版本名称 */
    public static final String VERSION_NAME = "1.0.0";

    /** 版本代码 */
    public static final int VERSION_CODE = 1000;
}
