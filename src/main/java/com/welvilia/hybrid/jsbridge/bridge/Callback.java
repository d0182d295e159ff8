package com.welvilia.hybrid.jsbridge.bridge;

import java.util.Map;

/**
 * Handed in by the caller of a bridge call; gets the call's result parameters.
 */
public interface Callback {

    void applySuccess(Map<String, Object> params);
}
