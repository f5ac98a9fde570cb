package cn.ixvaren.centerplatform.utils;

import cn.ixvaren.android.utils.DensityUtil;

/**
 * dp与px换算，同 {@link DensityUtil}
 */
public class OPDensityUtil extends DensityUtil {
}
