/*
 * Picks the oaid supplier for the current device by comparing Build.MANUFACTURER against fixed
 * names, ignoring case. The checks run in order and the first match wins, and two names share the
 * first supplier. Any manufacturer not listed, including a null one, falls through to
 * MiitIdSupplier.
 */
package com.valdanor.supplier;

import android.os.Build;

import com.valdanor.huawei.HuaweiIdSupplier;
import com.valdanor.lenovo.LenovoIdSupplier;
import com.valdanor.meizu.MeizuIdSupplier;
import com.valdanor.miit.MiitIdSupplier;
import com.valdanor.oneplus.OnePlusIdSupplier;
import com.valdanor.oppo.OppoIdSupplier;
import com.valdanor.deviceid.SamsungIdSupplier;
import com.valdanor.oaid.vivo.VivoOaidSupplier;
import com.valdanor.xiaomi.XiaomiIdSupplier;

public class IdSupplierFactory {

    /**
     * choice implement base on different brand.
     */
    public static BaseIdSupplier createSupplier() {
        // Read once, so all comparisons below use the same value.
        String deivceBrand = Build.MANUFACTURER;
        // equalsIgnoreCase returns false for null, so a null value matches no branch.
        if ("huawei".equalsIgnoreCase(deivceBrand)
                || "honor".equalsIgnoreCase(deivceBrand)) {
            return new HuaweiIdSupplier();
        } else if ("xiaomi".equalsIgnoreCase(deivceBrand)) {
            return new XiaomiIdSupplier();
        } else if ("oppo".equalsIgnoreCase(deivceBrand)) {
            return new OppoIdSupplier();
        } else if ("vivo".equalsIgnoreCase(deivceBrand)) {
            return new VivoOaidSupplier();
        } else if ("OnePlus".equalsIgnoreCase(deivceBrand)) {
            return new OnePlusIdSupplier();
        } else if ("meizu".equalsIgnoreCase(deivceBrand)) {
            return new MeizuIdSupplier();
        } else if ("Lenovo".equalsIgnoreCase(deivceBrand)) {
            return new LenovoIdSupplier();
        } else if ("samsung".equalsIgnoreCase(deivceBrand)) {
            return new SamsungIdSupplier();
        } else {
            // Fallback for every manufacturer not matched above.
            return new MiitIdSupplier();
        }
    }
}
