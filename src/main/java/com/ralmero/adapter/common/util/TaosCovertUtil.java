/*
 * Maps a point code to a table-name prefix by matching the start of the code, ignoring case,
 * against a fixed list of prefixes.
 */
package com.ralmero.adapter.common.util;

public class TaosCovertUtil {
    /**
     * 传入编码，获取库表前缀名
     */
    public static String coverStationPrefix(String point){
        // Stays null when no prefix matches, so callers get null back for unknown codes. A null
        // point throws NullPointerException at the first check.
        String station = null;
        // Prefixes are tried in order and the first match wins; for example, mhs_01 upper-cases to
        // MHS_01 and yields new_mhs.
        if(point.toUpperCase().startsWith("SBQ")){
            station = "new_sbq";
        }else if(point.toUpperCase().startsWith("MHS")){
            station = "new_mhs";
        }else if(point.toUpperCase().startsWith("NSS")){
            station = "new_nss";
        }else if(point.toUpperCase().startsWith("XS")){
            station = "new_xs";
        }else if(point.toUpperCase().startsWith("QS")){
            station = "new_qs";
        }else if(point.toUpperCase().startsWith("DWK")){
            station = "dwk";
        }else if(point.toUpperCase().startsWith("PL")){
            station = "pl";
        }else if(point.toUpperCase().startsWith("MCH")){
            station = "mch";
        }else if(point.toUpperCase().startsWith("JSFW")){
            station = "jsfw";
        }else if(point.toUpperCase().startsWith("SH")){
            station = "sh";
        } else if(point.toUpperCase().startsWith("XH")) {
            station = "xh";
        } else if(point.toUpperCase().startsWith("NXDQ")) {
            station = "nxdq";
        }
        return station;
    }
}
