/*
 * Holds only an empty per-instance string-to-string map and has no methods.
 */
package com.pelledor.JS12379.utils;

import java.util.HashMap;
import java.util.Map;

public class AreaCodeUtils {
    Map<String,String> map = new HashMap<>();
}
