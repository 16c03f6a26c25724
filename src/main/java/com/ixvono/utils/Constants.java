/*
 * Holds the backend URLs and the string keys shared across the app. Every URL is built from
 * backend(), which joins a path under /api/PortalServices/ or /services/ onto the server base, so
 * all endpoints move together when the base changes.
 */
package com.ixvono.utils;

public class Constants {

    /**
     * The backend's address. The system property "ixvono.backend" points the app at another
     * server, such as the stand-in in stubs/.
     */
    private static String backend() {
        // Runs once during class initialisation, because the static finals below call it; setting
        // the property after Constants is first loaded has no effect.
        return System.getProperty("ixvono.backend", "https://app-backend.example");
    }

    /**
     * Each endpoint below appends a method name to this; for example, LOGIN_URL ends in
     * /api/PortalServices/GetUserInfo.
     */
    public static final String BASE_LINK = backend() + "/api/PortalServices/";

    /**
     * ServicesFragment appends the service name, its id, "/requests/" and the user id to this.
     */
    public static final String SERVICE_BASE_LINK = backend() + "/services/";

    public final static String LOGIN_URL = BASE_LINK + "GetUserInfo";

    public final static String UPDATE_USER_URL = BASE_LINK + "UpdateUser";

    public final static String REGISTER_URL = BASE_LINK + "Register";

    public final static String REQUESTS_URL = BASE_LINK + "GetClientServices";

    public final static String CONTACT_US_URL = BASE_LINK + "ContactUs";

    public final static String GET_CLIENT_SUMMARY_URL = BASE_LINK + "GetClientSummary";

    public final static String GET_SERVICES_URL = BASE_LINK + "GetAllServices";

    public final static String CONFIRM_REQUEST_URL = BASE_LINK + "ConfirmRequest";

    public final static String GET_USER_PASSWORD_URL = BASE_LINK + "GetUserPassword";

    public final static String UPDATE_USER_PASSWORD_URL = BASE_LINK + "UpdateUserPassword";

    public static final String MOBILE_NUMBER = "mobile_number";

    /**
     * Preference key that ServicesFragment reads as a boolean to decide whether a tap may open a
     * service.
     */
    public static final String IS_LOGIN = "is_login";

    public static final String USER_ID = "user_id";

    public static final String IS_NEED_PAYMENT = "is_need_payment";

    public static final String PAYMENT_LINK = "payment_link";

    public static final String REQUESTS_TYPE = "requests_type";

    public static final String REQUESTS_TYPE_NUMBER = "requests_type_number";

    /**
     * Intent extra key for the link that ServicesFragment builds and hands to ServiceActivity.
     */
    public static final String SERVICE_LINK = "service_link";

    public static final String USER_TYPE = "user_type";

    public static final String FULL_NAME = "full_name";

    public static final String PAGE_TITLE = "page_title";

    public static final String EMAIL = "email";

    public static final String ID = "id";

    public static final String HTML_FILE_NAME = "html_file_name";
}
