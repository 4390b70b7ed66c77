/*
 * Holds the absolute HTTPS endpoint URLs the app calls, all on one host: login endpoints under the
 * tasklogin path and every other endpoint under taskmanager, grouped under the existing FE and DC
 * markers. The fields are public static and not final, so any class reads them without an
 * instance, and an assignment at runtime changes the URL for every later reader. Because each
 * value repeats the full host and prefix, moving the server means editing every string.
 */
package Appconfig;

/**
 * Nothing here is instantiated or computed; the only contract is that each string matches,
 * character for character, the path the server answers on.
 */
public class AppConfig {
    /**
     * These three login-flow constants are the only ones under tasklogin rather than taskmanager.
     */
    public static String URL_USER_CHECK = "https://tasks.example/tasklogin/usernamecheck";
    public static String URL_FIRSTLOGIN = "https://tasks.example/tasklogin";
    public static String URL_RESETPASSWORD = "https://tasks.example/tasklogin/reset_pwd";


    /**
     * The notification, task save and task list endpoints below differ only in their final path
     * segment after taskmanager.
     */
    public static String URL_KFON_NOTIFICATION = "https://tasks.example/taskmanager/allnotifications";
    public static String URL_KFON_KSEB_NOTIFICATION = "https://tasks.example/taskmanager/sendksebnotification";
    public static String URL_KFON_NEW_TASK_SAVE = "https://tasks.example/taskmanager/save_current_tasks";
    public static String URL_KFON_NEW_TASK_MOVEMENT_SAVE = "https://tasks.example/taskmanager/save_tasks_movement";
    public static String URL_KFON_NEW_SUB_TASK_MOVEMENT_SAVE = "https://tasks.example/taskmanager/save_sub_tasks_movement";
    /**
     * Each NOUPLOAD constant pairs with the constant of the same name without that suffix; the two
     * paths differ only by the trailing _noupload.
     */
    public static String URL_KFON_NEW_SUB_TASK_MOVEMENT_SAVE_NOUPLOAD = "https://tasks.example/taskmanager/save_sub_tasks_movement_noupload";
    public static String URL_KFON_ONHOLD_SUB_TASK_MOVEMENT_SAVE = "https://tasks.example/taskmanager/save_onhold_sub_tasks_movement";
    public static String URL_KFON_ONHOLD_SUB_TASK_MOVEMENT_SAVE_NOUPLOAD = "https://tasks.example/taskmanager/save_onhold_sub_tasks_movement_noupload";
    public static String URL_KFON_TODAY_TOTAL_TASK_LIST = "https://tasks.example/taskmanager/get_tasks_today";
    public static String URL_KFON_TODAY_COMPLETED_TASK_LIST = "https://tasks.example/taskmanager/get_tasks_today_completed";
    public static String URL_KFON_MONTHLY_TOTAL_TASK_LIST = "https://tasks.example/taskmanager/get_se_all_task";
    public static String URL_KFON_MONTHLY_TOTAL_SUB_TASK_LIST = "https://tasks.example/taskmanager/get_se_all_sub_task";
    public static String URL_KFON_MONTHLY_COMPLETED_TASK_LIST = "https://tasks.example/taskmanager/get_se_all_completed";
    public static String URL_KFON_MONTHLY_COMPLETED_SUB_TASK_LIST = "https://tasks.example/taskmanager/get_se_allcompleted_sub_task";
    public static String URL_KFON_COMPLETED_TASK_LIST = "https://tasks.example/taskmanager/get_completed_tasks";
    public static String URL_KFON_NEW_TASK_LIST = "https://tasks.example/taskmanager/get_tasks";
    /**
     * Unlike its neighbours, this value ends in a slash and names no endpoint of its own, only the
     * taskmanager base path.
     */
    public static String URL_KFON_NEW_TASK_GET_DETAILS = "https://tasks.example/taskmanager/";
    public static String URL_KFON_PENDING_TASK_LIST = "https://tasks.example/taskmanager/get_upcoming_tasks";
    public static String URL_KFON_NEW_TASK_DELAY_LIST = "https://tasks.example/taskmanager/get_delayed_tasks";
    public static String URL_KFON_PENDING1_TASK_LIST = "https://tasks.example/taskmanager/get_pending_tasks";
    public static String URL_KFON_PENDING_TASK_MOVEMENT_LIST = "https://tasks.example/taskmanager/get_pending_task_movement";
    public static String URL_KFON_TICKET_CATEGORIES = "https://tasks.example/taskmanager/get_ticket_categories";
    public static String URL_KFON_TICKET_SUBJECT_ETR = "https://tasks.example/taskmanager/get_ticketsubjects_etr";
    public static String URL_KFON_NEW_ISSUE_REQUEST = "https://tasks.example/taskmanager/new_ticket_creation";
    public static String URL_GET_ALL_TICKETS_HISTORY = "https://tasks.example/taskmanager/get_ticket_movement_list";

    public static String URL_KFON_NEW_MATERIALREQ = "https://tasks.example/taskmanager/new_material_req";
    /**
     * This constant's path is get_next_month_tasks, so go by the string rather than the field name
     * when tracing which server call a screen makes.
     */
    public static String URL_KFON_NEW_MATERIALREQ_LIST = "https://tasks.example/taskmanager/get_next_month_tasks";
    public static String URL_UPDATE_USER_DETAILS = "https://tasks.example/taskmanager/update_user_details";
    public static String URL_GET_USER_DETAILS = "https://tasks.example/taskmanager/get_user_details";

    public static String URL_GET_NOTIFICATION_OPTION = "https://tasks.example/taskmanager/notification_status";

    public static String URL_GET_ALL_TASK_PROGRESS = "https://tasks.example/taskmanager/get_se_task_progress";
    public static String URL_GET_MONTH_ALL_TASK_PROGRESS = "https://tasks.example/taskmanager/get_se_month_task_progress";

    public static String URL_GET_COMMENTS_LIST = "https://tasks.example/taskmanager/get_reject_comment_list";


    /**
     * This and the next constant hold the identical URL, so both reach get_pma_dash_details and
     * changing one does not change the other.
     */
    public static String URL_GET_ALL_PMA = "https://tasks.example/taskmanager/get_pma_dash_details";
    public static String URL_GET_ALL_PMA_DASHBOARD_DETAILS = "https://tasks.example/taskmanager/get_pma_dash_details";

    /**
     * As with the PMA pair above, this and the next constant hold the same get_inspection_requests
     * URL under two names.
     */
    public static String URL_GET_ALL_INSPECTION_REQ_LIST = "https://tasks.example/taskmanager/get_inspection_requests";
    public static String URL_GET_ALL_SUB_INSPECTION_REQUESTS_LIST =  "https://tasks.example/taskmanager/get_inspection_requests";
    /**
     * The _pma variants are separate server paths from the plain inspection request endpoints
     * above, not aliases of them.
     */
    public static String URL_GET_ALL_INSPECTION_REQ_LIST_PMA = "https://tasks.example/taskmanager/get_inspection_requests_pma";
    public static String URL_PMA_INSPECTION_REQ_SUBMIT_UPLOAD = "https://tasks.example/taskmanager/pma_update_inspection_requests_upload";
    public static String URL_PMA_INSPECTION_REQ_SUBMIT = "https://tasks.example/taskmanager/pma_update_inspection_requests";


    /* FE */

    public static String URL_GET_ALL_TASK = "https://tasks.example/taskmanager/all_task";
    /**
     * The constants from here to the DC marker follow the existing FE grouping; several come in
     * pairs that differ only by a suffix such as _counts, _list or _noupload.
     */
    public static String URL_GET_ALL_SUB_TASK = "https://tasks.example/taskmanager/all_sub_task";
    public static String URL_GET_ALL_SUB_TASK_PROGRESS = "https://tasks.example/taskmanager/get_subtask_counts";
    public static String URL_GET_MONTH_ALL_SUBTASK_PROGRESS = "https://tasks.example/taskmanager/get_monthly_subtask_counts";
    public static String URL_GET_NEXT_MONTH_ALL_SUBTASK_PROGRESS = "https://tasks.example/taskmanager/get_next_month_subtasks";
    public static String URL_FE_TASK_LIST = "https://tasks.example/taskmanager/ksebtasklist";
    /**
     * The update endpoint pairs with the NOUPLOAD one on the next line, again differing only by
     * the _noupload tail.
     */
    public static String URL_FE_SUBTASK_UPDATE = "https://tasks.example/taskmanager/fe_update_sub_task";
    public static String URL_FE_SUBTASK_UPDATE_NOUPLOAD = "https://tasks.example/taskmanager/fe_update_sub_task_noupload";
    public static String URL_GET_ALL_SUB_TASK_MQ = "https://tasks.example/taskmanager/get_inspection_list_subtasks";
    public static String URL_GET_ALL_SUB_TASK_MQ_REQUEST = "https://tasks.example/taskmanager/fe_create_material_request";
    public static String URL_FE_SUBTASK_LIST = "https://tasks.example/taskmanager/get_subtask_list";
    public static String URL_FE_SUBTASK_CRITICAL_LIST = "https://tasks.example/taskmanager/get_subtask_critical_list";
    public static String URL_FE_SUBTASK_DELAYED_LIST = "https://tasks.example/taskmanager/get_subtask_delayed_list";
    /**
     * The four today lists are split by status (assigned, pending, in progress, completed), each
     * with its own endpoint.
     */
    public static String URL_FE_SUBTASK_ASSIGNED_TODAY_LIST = "https://tasks.example/taskmanager/get_today_assigned_list";
    public static String URL_FE_SUBTASK_PENDING_TODAY_LIST = "https://tasks.example/taskmanager/get_today_pending_list";
    public static String URL_FE_SUBTASK_PROGRESS_TODAY_LIST = "https://tasks.example/taskmanager/get_today_inprogress_list";
    public static String URL_FE_SUBTASK_COMPLETED_TODAY_LIST = "https://tasks.example/taskmanager/get_today_completed_list";
    public static String URL_FE_SUBTASK_PENDING_LIST = "https://tasks.example/taskmanager/get_subtask_pending_list";
    public static String URL_FE_SUBTASK_COMPLETED_LIST = "https://tasks.example/taskmanager/get_subtask_completed_list";
    /**
     * The movement lists are likewise one endpoint per status: all, on hold, approved and
     * rejected.
     */
    public static String URL_FE_SUBTASK_MOVEMENT_LIST = "https://tasks.example/taskmanager/get_subtask_mmt_list";
    public static String URL_FE_SUBTASK_ONHOLD_MOVEMENT_LIST = "https://tasks.example/taskmanager/get_subtask_onhold_mmt_list";
    public static String URL_FE_SUBTASK_APPROVED_MOVEMENT_LIST = "https://tasks.example/taskmanager/get_subtask_approved_mmt_list";
    public static String URL_FE_SUBTASK_REJECTED_MOVEMENT_LIST = "https://tasks.example/taskmanager/get_subtask_rejected_mmt_list";

    public static String URL_SAVE_INS_REQUEST = "https://tasks.example/taskmanager/fe_create_inspection_requests";
    /**
     * Unlike the surrounding list and save endpoints, this path carries live coordinates.
     */
    public static String URL_FE_SEND_COORDINATES = "https://tasks.example/taskmanager/fe_live_coordinates";
    public static String URL_FE_GET_PUSH_NOTIFICATION = "https://tasks.example/taskmanager/allnotifications_new";

    //DC
    public static String URL_DC_CREATE_SUBTASK = "https://tasks.example/taskmanager/dc_create_subtask";

    /**
     * The constants after the DC marker use a dc_ path prefix, except URL_ALL_CREATED_TASKS, whose
     * path ends in _created_dc.
     */
    public static String URL_DC_GET_FE_NAME_LIST = "https://tasks.example/taskmanager/dc_get_all_fe_name";

    public static String URL_ALL_CREATED_TASKS = "https://tasks.example/taskmanager/get_all_task_subtask_created_dc";

    public static String URL_ALL_TASK_DC = "https://tasks.example/taskmanager/dc_get_all_task";

    public static String URL_SUB_TASK_MMT_DC = "https://tasks.example/taskmanager/dc_get_all_sub_task_mmt";


}
