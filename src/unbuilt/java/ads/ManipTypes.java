package ads;

import java.util.Set;

public abstract class ManipTypes {
    /**
     * autoManipTypes is a subset of manipTypes. Both sets are fixed when the class loads.
     */
    public static final Set<String> autoManipTypes = oa.k_2.k0(new String[]{"LiftoffManip", "BigoAdsManip"});
    public static final Set<String> manipTypes = oa.k_2.k0(new String[]{"YandexMobileAdsManip", "AdMobManip", "LiftoffManip", "BigoAdsManip"});
}
