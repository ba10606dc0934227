/*
 * Two static read-only sets of manip type names; each name in autoManipTypes also appears in
 * manipTypes.
 */
package ads;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class ManipTypes {
    public static final Set<String> autoManipTypes = SetsKt.setOf(new String[]{"LiftoffManip", "BigoAdsManip"});
    public static final Set<String> manipTypes = SetsKt.setOf(new String[]{"YandexMobileAdsManip", "AdMobManip", "LiftoffManip", "BigoAdsManip"});
}
