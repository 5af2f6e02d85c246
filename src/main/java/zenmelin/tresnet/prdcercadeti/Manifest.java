/*
 * Exposes one permission name as a constant in a nested permission class.
 */
package zenmelin.tresnet.prdcercadeti;

/** Automatically generated file. DO NOT MODIFY **/
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.jaltatra.awsex.permission.MAPS_RECEIVE";
    }
}
