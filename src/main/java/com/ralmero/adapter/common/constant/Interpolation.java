package com.ralmero.adapter.common.constant;

/**
 * 数据补插
 */
public enum Interpolation {
    /**
     * Ordinals follow declaration order, so reordering changes any stored ordinal.
     */
    SNAP, // 当前快照，实时数据
    INTERPOLATION, // 插值
    RAW // 历史原始数据
}
