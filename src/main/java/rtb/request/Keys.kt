/*
 * Gives each bid-request parameter the query name it goes out under. Every entry here has a name,
 * though the key type allows null. The parameter map is read by these names, as the consent test
 * does with gdpr_consent.
 */
package rtb.request

/**
 * The query names of a bid request's parameters; an entry without a name is not sent.
 */
enum class Keys(val key: String?) {
    AD_TYPE("ad_type"),
    FORMAT("format"),
    API("api"),
    /**
     * The partner id goes out under the name placement.
     */
    PARTNER("placement"),
    DEVICE_USER_AGENT("user_agent"),
    DEVICE_SCREEN_WIDTH("width"),
    DEVICE_SCREEN_HEIGHT("height"),
    DEVICE_DENSITY("density"),
    DEVICE_LANGUAGE("language"),
    APP_VERSION("app_version"),
    DEVICE_TYPE("device_type"),
    PLATFORM("platform"),
    APP_BUNDLE("bundle"),
    APP_NAME("app_name"),
    OS_CODENAME("os_codename"),
    DEVICE_MODEL("device_model"),
    DEVICE_BRAND("device_brand"),
    DEVICE_COPPA("device_coppa"),
    DEVICE_HARDWARE("device_hardware"),
    DEVICE_OS_SDK_VERSION("os_sdk_version"),
    CONNECTION_TYPE("connection_type"),
    PAID_STATUS("paid"),
    CARRIER("carrier"),
    LOCATION_TYPE("location_type"),
    DEVICE_LATITUDE("latitude"),
    DEVICE_LONGITUDE("longitude"),
    COPPA_STATUS("coppa"),
    /**
     * BidRequestParams is expected to put the stored TCF consent string under this name.
     */
    GDPR_CONSENT_STRING("gdpr_consent")
}
