/* Stand-in for Tencent YSDK's floating tool bar (not rebuilt): keeps each feature opened, in order. */
package com.tencent.ysdk.module.immersiveicon;

import java.util.ArrayList;
import java.util.List;

public class ImmersiveIconApi {
    private static final ImmersiveIconApi instance = new ImmersiveIconApi();
    public final List<String> performed = new ArrayList<String>();

    public static ImmersiveIconApi getInstance() {
        return instance;
    }

    public void performFeature(String name) {
        performed.add(name);
    }
}
