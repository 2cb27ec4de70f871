package com.valrato.cc.service;

/**
 * Usage events around membership, functions, live rooms and courses. Made by
 * ServiceFactory.create(MemberService.class): each call is sent as one event named after the
 * method, with its arguments in order.
 */
public interface MemberService {

    /** The membership detail page was opened from the named place. */
    void viewMemberDetail(String from);

    /**
     * Each call goes out as an event named after the method. Renaming a method or reordering its
     * parameters changes what the server receives.
     */
    void openFunctionPage(String function);

    void closeFunctionPage(String function);

    void clickOpenMember(String buttonText);

    void chooseMemberTerm(String payType, String term, String price);

    void submitSuggest(String title, String player, String extra);

    void liveRoomStartConnection(String liveType, String roomId, String roomName, String staffId, String staffName,
            String staffCert, String secondsInRoom, String usedCoupon, String extra);

    void liveRoomMessage(String liveType, String roomId, String roomName, String staffId, String staffName,
            String staffCert, String message);

    void courseTopBannerClick(String position, String courseId, String title, String teacher, String price);

    void clickBuyCourse(String category, String courseId, String title, String teacher, String source, String price);

    /**
     * bought is sent as "true" or "false", and a null argument is sent as "".
     */
    void watchCourse(String category, String courseId, String lessonId, String title, String teacher, boolean bought,
            String source);
}
