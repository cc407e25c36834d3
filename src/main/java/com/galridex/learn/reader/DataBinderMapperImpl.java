/*
 * Maps this module's layout resources to the binding classes built over their inflated views, for
 * the androidx data binding runtime. The layoutIds table turns a layout resource id into a local
 * index from 1 to 62. getDataBinder checks the view's tag, then sends that index to one of two
 * factory methods, which compare the tag with the exact string expected for the layout before
 * constructing the binding. getLayoutId maps a tag string back to a resource id and
 * convertBrIdToString turns a variable id into its name, each through a nested lookup class.
 * collectDependencies supplies three further mappers for layouts and ids not held here.
 */
package com.galridex.learn.reader;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.BR;
import com.witbox.courses.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding.ConfirmDialogBindingImpl;
import app.databinding.PromoCodesBindingImpl;
import app.databinding.PollOptionItemBindingImpl;
import app.databinding.QuizDetailsBindingImpl;
import app.databinding.FilterDialogBindingImpl;
import app.databinding.DateFieldBindingImpl;
import app.databinding.FragmentBillingDetailsBinding;
import app.databinding.FragmentQuizSummaryBinding;
import app.databinding.EditTextCardBinding;
import app.databinding.QuestionStatusBinding;
import app.databinding.FragmentBillingDetailsCheckoutV2Binding;
import app.databinding.PlanPricingBinding;
import app.databinding.TextFieldBinding;
import app.databinding.SingleFrameBinding;
import app.databinding.TitleFrameBinding;
import app.databinding.LiveClassBinding;
import app.databinding.WebviewFragmentBinding;
import app.databinding.MemberPromptBinding;
import app.databinding.HomeToolbarBinding;
import app.databinding.FieldPickerBinding;
import app.databinding.RootLayoutBinding;
import app.databinding.BlockedUsersBinding2;
import app.databinding.RatingDialogBinding;
import app.databinding.FragmentWebinarSearchBinding;
import app.databinding.ItemFieldListPickerBinding2;
import app.databinding.ChaChingBinding;
import app.databinding.AboutUsBinding;
import app.databinding.AssessmentInstructionDialogFragmentBinding;
import app.databinding.ItemFieldRadioButtonBillingDetailsBinding;
import app.databinding.ActivityCreateNewAccountBinding;
import app.databinding.DialogLoginRequiredBinding;
import app.databinding.AssessmentLeftFragment2Binding;
import app.databinding.FragmentLibraryBinding;
import app.databinding.ItemFieldRadioButtonBinding;
import app.databinding.ActivityCustomFieldsBinding;
import app.databinding.DialogMarketingConsentBinding;
import app.databinding.QuestionViewDialogFragmentBinding;
import app.databinding.BottomsheetAddRemoveBookmarkBinding;
import app.databinding.ItemFieldRadioGroupBinding;
import app.databinding.ActivityDyteLiveClassBinding;
import app.databinding.DialogMembershipBinding;
import app.databinding.QuitQuizDialogFragmentBinding;
import app.databinding.BottomsheetCertificateLockedBinding;
import app.databinding.FragmentPaymentDetailsBinding;
import app.databinding.ItemFieldUploadImageBinding;
import app.databinding.ActivityEmailPhoneLoginBinding;
import app.databinding.DialogReportBlockBinding;
import app.databinding.QuizSectionBinding;
import app.databinding.BottomsheetChapterLockedBinding;
import app.databinding.FragmentPaymentFailedBinding;
import app.databinding.DownloadQualityBottomSheetBinding;
import app.databinding.ItemMembershipChecklistBinding;
import app.databinding.ReaderSettingLayoutNewBinding;
import app.databinding.BottomsheetCourseReviewBinding;
import app.databinding.ItemBlockedUserBinding;
import app.databinding.FragmentPollBinding2;
import app.databinding.RecyclerItemPollAnswerBinding;
import app.databinding.BottomsheetDownloadConfirmationBinding;
import app.databinding.ReportDialogBinding;
import app.databinding.PaymentOptionsBinding;
import app.databinding.PhoneNumberBinding;
import app.databinding.AssessmentBinding;

/**
 * Adding a layout takes three matching edits: an entry in layoutIds with the next local index, a
 * case in the factory method whose range of 50 covers that index, and the same tag string in
 * InnerLayoutIdLookup. A missing case makes getDataBinder return null for that layout, and a tag
 * string that differs from the case makes it throw.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Keyed by R.layout resource id and valued by a local index. SparseIntArray returns 0 for a
     * key it does not hold, which getDataBinder reads as a layout this mapper does not own, so no
     * real entry may use 0.
     */
    private static final SparseIntArray layoutIds;

    static {
        // Filled once, when the class is initialized, with a starting capacity equal to the 62
        // entries put below. Indexes run 1 to 62 in the alphabetical order of the layout names,
        // and each index is used exactly once.
        layoutIds = new SparseIntArray(62);
        // For example, R.layout.activity_assessment_player2 gets index 1, which getDataBinder
        // sends to createFirstGroupBinding, where case 1 builds an AssessmentBinding.
        layoutIds.put(R.layout.activity_assessment_player2, 1);
        layoutIds.put(R.layout.activity_billing_details_new, 2);
        layoutIds.put(R.layout.activity_blocked_users, 3);
        layoutIds.put(R.layout.activity_create_new_account, 4);
        layoutIds.put(R.layout.activity_custom_fields, 5);
        layoutIds.put(R.layout.activity_dyte_live_class, 6);
        layoutIds.put(R.layout.activity_email_phone_login, 7);
        layoutIds.put(R.layout.activity_quiz_overview, 8);
        layoutIds.put(R.layout.activity_report_block, 9);
        layoutIds.put(R.layout.activity_yt_live, 10);
        layoutIds.put(R.layout.add_review_bottom_sheet, 11);
        layoutIds.put(R.layout.assessment_instruction_dialog_fragment, 12);
        layoutIds.put(R.layout.assessment_left_fragment2, 13);
        layoutIds.put(R.layout.bottomsheet_add_remove_bookmark, 14);
        layoutIds.put(R.layout.bottomsheet_certificate_locked, 15);
        layoutIds.put(R.layout.bottomsheet_chapter_locked, 16);
        layoutIds.put(R.layout.bottomsheet_course_review, 17);
        layoutIds.put(R.layout.bottomsheet_download_confirmation, 18);
        layoutIds.put(R.layout.bottomsheet_library_filter, 19);
        layoutIds.put(R.layout.bottomsheet_payment_option, 20);
        layoutIds.put(R.layout.bottomsheet_pick_plan, 21);
        layoutIds.put(R.layout.custom_webview_fragment, 22);
        layoutIds.put(R.layout.dialog_code_applied, 23);
        layoutIds.put(R.layout.dialog_login_required, 24);
        layoutIds.put(R.layout.dialog_marketing_consent, 25);
        layoutIds.put(R.layout.dialog_membership, 26);
        layoutIds.put(R.layout.dialog_report_block, 27);
        layoutIds.put(R.layout.download_quality_bottom_sheet, 28);
        layoutIds.put(R.layout.fragment_already_enrolled, 29);
        layoutIds.put(R.layout.fragment_billing_details, 30);
        layoutIds.put(R.layout.fragment_billing_details_checkout_v2, 31);
        layoutIds.put(R.layout.fragment_community, 32);
        layoutIds.put(R.layout.fragment_community_locked, 33);
        layoutIds.put(R.layout.fragment_drawer, 34);
        layoutIds.put(R.layout.fragment_library, 35);
        layoutIds.put(R.layout.fragment_payment_details, 36);
        layoutIds.put(R.layout.fragment_payment_failed, 37);
        layoutIds.put(R.layout.fragment_poll, 38);
        layoutIds.put(R.layout.fragment_promo_codes, 39);
        layoutIds.put(R.layout.fragment_quiz_summary, 40);
        layoutIds.put(R.layout.fragment_store_old, 41);
        layoutIds.put(R.layout.fragment_webinar_search, 42);
        layoutIds.put(R.layout.item_blocked_user, 43);
        layoutIds.put(R.layout.item_field_date, 44);
        layoutIds.put(R.layout.item_field_input_layout, 45);
        layoutIds.put(R.layout.item_field_input_layout_billing_details, 46);
        layoutIds.put(R.layout.item_field_list_picker, 47);
        layoutIds.put(R.layout.item_field_list_picker_billing_details, 48);
        layoutIds.put(R.layout.item_field_phone_number, 49);
        layoutIds.put(R.layout.item_field_radio_button, 50);
        layoutIds.put(R.layout.item_field_radio_button_billing_details, 51);
        layoutIds.put(R.layout.item_field_radio_group, 52);
        layoutIds.put(R.layout.item_field_upload_image, 53);
        layoutIds.put(R.layout.item_membership_checklist, 54);
        layoutIds.put(R.layout.layout_progress_light, 55);
        layoutIds.put(R.layout.question_view_dialog_fragment, 56);
        layoutIds.put(R.layout.quit_quiz_dialog_fragment, 57);
        layoutIds.put(R.layout.quiz_section, 58);
        layoutIds.put(R.layout.reader_setting_layout_new, 59);
        layoutIds.put(R.layout.recycler_item_poll_answer, 60);
        layoutIds.put(R.layout.recycler_item_poll_option, 61);
        // Index 62 is the highest; (62 - 1) / 50 is 1, so this layout is handled by
        // createSecondGroupBinding.
        layoutIds.put(R.layout.section_info_dialog_fragment, 62);
    }

    /**
     * Builds the binding for local indexes 1 through 50. Each case accepts only the one tag string
     * for its layout and throws IllegalArgumentException, naming the layout and the received tag,
     * for anything else; an index without a case falls through to null. The string literal is the
     * receiver of equals, so even a null tag would give false rather than a NullPointerException,
     * though getDataBinder, the only caller, rejects a null tag first.
     */
    private final ViewDataBinding createFirstGroupBinding(DataBindingComponent bindingComponent, View view, int localizedLayoutId, Object tag) {
        switch (localizedLayoutId) {
            // Index 1: a root view inflated from activity_assessment_player2 carries the tag
            // layout/activity_assessment_player2_0, so equals is true and an AssessmentBinding is
            // built over it; a view from another layout passed with this id carries a different
            // tag and reaches the throw below.
            case 1: {
                if ("layout/activity_assessment_player2_0".equals(tag)) {
                    return new AssessmentBinding(bindingComponent, view);
                }
                // Throwing here, rather than falling through to the null at the end, lets a caller
                // tell a view that does not match its layout apart from a layout this mapper does
                // not own.
                throw new IllegalArgumentException("The tag for activity_assessment_player2 is invalid. Received: " + tag);
            }
            // The binding class need not share the layout's name: activity_billing_details_new is
            // bound by SingleFrameBinding, so this case, not the class name, is where to look when
            // tracing which binding a layout gets.
            case 2: {
                if ("layout/activity_billing_details_new_0".equals(tag)) {
                    return new SingleFrameBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_billing_details_new is invalid. Received: " + tag);
            }
            case 3: {
                if ("layout/activity_blocked_users_0".equals(tag)) {
                    return new BlockedUsersBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_blocked_users is invalid. Received: " + tag);
            }
            case 4: {
                if ("layout/activity_create_new_account_0".equals(tag)) {
                    return new ActivityCreateNewAccountBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_create_new_account is invalid. Received: " + tag);
            }
            case 5: {
                if ("layout/activity_custom_fields_0".equals(tag)) {
                    return new ActivityCustomFieldsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_custom_fields is invalid. Received: " + tag);
            }
            case 6: {
                if ("layout/activity_dyte_live_class_0".equals(tag)) {
                    return new ActivityDyteLiveClassBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_dyte_live_class is invalid. Received: " + tag);
            }
            case 7: {
                if ("layout/activity_email_phone_login_0".equals(tag)) {
                    return new ActivityEmailPhoneLoginBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_email_phone_login is invalid. Received: " + tag);
            }
            case 8: {
                if ("layout/activity_quiz_overview_0".equals(tag)) {
                    return new QuizDetailsBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_quiz_overview is invalid. Received: " + tag);
            }
            case 9: {
                if ("layout/activity_report_block_0".equals(tag)) {
                    return new ReportDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_report_block is invalid. Received: " + tag);
            }
            case 10: {
                if ("layout/activity_yt_live_0".equals(tag)) {
                    return new LiveClassBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_yt_live is invalid. Received: " + tag);
            }
            case 11: {
                if ("layout/add_review_bottom_sheet_0".equals(tag)) {
                    return new RatingDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for add_review_bottom_sheet is invalid. Received: " + tag);
            }
            case 12: {
                if ("layout/assessment_instruction_dialog_fragment_0".equals(tag)) {
                    return new AssessmentInstructionDialogFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for assessment_instruction_dialog_fragment is invalid. Received: " + tag);
            }
            case 13: {
                if ("layout/assessment_left_fragment2_0".equals(tag)) {
                    return new AssessmentLeftFragment2Binding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for assessment_left_fragment2 is invalid. Received: " + tag);
            }
            case 14: {
                if ("layout/bottomsheet_add_remove_bookmark_0".equals(tag)) {
                    return new BottomsheetAddRemoveBookmarkBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for bottomsheet_add_remove_bookmark is invalid. Received: " + tag);
            }
            case 15: {
                if ("layout/bottomsheet_certificate_locked_0".equals(tag)) {
                    return new BottomsheetCertificateLockedBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for bottomsheet_certificate_locked is invalid. Received: " + tag);
            }
            case 16: {
                if ("layout/bottomsheet_chapter_locked_0".equals(tag)) {
                    return new BottomsheetChapterLockedBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for bottomsheet_chapter_locked is invalid. Received: " + tag);
            }
            case 17: {
                if ("layout/bottomsheet_course_review_0".equals(tag)) {
                    return new BottomsheetCourseReviewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for bottomsheet_course_review is invalid. Received: " + tag);
            }
            case 18: {
                if ("layout/bottomsheet_download_confirmation_0".equals(tag)) {
                    return new BottomsheetDownloadConfirmationBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for bottomsheet_download_confirmation is invalid. Received: " + tag);
            }
            case 19: {
                if ("layout/bottomsheet_library_filter_0".equals(tag)) {
                    return new FilterDialogBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for bottomsheet_library_filter is invalid. Received: " + tag);
            }
            case 20: {
                if ("layout/bottomsheet_payment_option_0".equals(tag)) {
                    return new PaymentOptionsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for bottomsheet_payment_option is invalid. Received: " + tag);
            }
            case 21: {
                if ("layout/bottomsheet_pick_plan_0".equals(tag)) {
                    return new PlanPricingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for bottomsheet_pick_plan is invalid. Received: " + tag);
            }
            case 22: {
                if ("layout/custom_webview_fragment_0".equals(tag)) {
                    return new WebviewFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for custom_webview_fragment is invalid. Received: " + tag);
            }
            // dialog_code_applied builds ChaChingBinding; the pairing is fixed only by this case,
            // the matching layoutIds entry and the imports.
            case 23: {
                if ("layout/dialog_code_applied_0".equals(tag)) {
                    return new ChaChingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_code_applied is invalid. Received: " + tag);
            }
            case 24: {
                if ("layout/dialog_login_required_0".equals(tag)) {
                    return new DialogLoginRequiredBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_login_required is invalid. Received: " + tag);
            }
            case 25: {
                if ("layout/dialog_marketing_consent_0".equals(tag)) {
                    return new DialogMarketingConsentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_marketing_consent is invalid. Received: " + tag);
            }
            case 26: {
                if ("layout/dialog_membership_0".equals(tag)) {
                    return new DialogMembershipBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_membership is invalid. Received: " + tag);
            }
            case 27: {
                if ("layout/dialog_report_block_0".equals(tag)) {
                    return new DialogReportBlockBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_report_block is invalid. Received: " + tag);
            }
            case 28: {
                if ("layout/download_quality_bottom_sheet_0".equals(tag)) {
                    return new DownloadQualityBottomSheetBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for download_quality_bottom_sheet is invalid. Received: " + tag);
            }
            // fragment_already_enrolled is bound by ConfirmDialogBindingImpl; like every other
            // case, the mapper only calls its constructor with the component and the view.
            case 29: {
                if ("layout/fragment_already_enrolled_0".equals(tag)) {
                    return new ConfirmDialogBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_already_enrolled is invalid. Received: " + tag);
            }
            // fragment_billing_details and fragment_billing_details_checkout_v2 at index 31 are
            // distinct layouts with distinct bindings. One name is a prefix of the other, but
            // equals compares the whole tag, so neither case accepts the other's view.
            case 30: {
                if ("layout/fragment_billing_details_0".equals(tag)) {
                    return new FragmentBillingDetailsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_billing_details is invalid. Received: " + tag);
            }
            case 31: {
                if ("layout/fragment_billing_details_checkout_v2_0".equals(tag)) {
                    return new FragmentBillingDetailsCheckoutV2Binding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_billing_details_checkout_v2 is invalid. Received: " + tag);
            }
            // fragment_community builds TitleFrameBinding while fragment_community_locked at index
            // 33 builds MemberPromptBinding, two unrelated classes for layouts with a shared name
            // prefix.
            case 32: {
                if ("layout/fragment_community_0".equals(tag)) {
                    return new TitleFrameBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_community is invalid. Received: " + tag);
            }
            case 33: {
                if ("layout/fragment_community_locked_0".equals(tag)) {
                    return new MemberPromptBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_community_locked is invalid. Received: " + tag);
            }
            case 34: {
                if ("layout/fragment_drawer_0".equals(tag)) {
                    return new AboutUsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_drawer is invalid. Received: " + tag);
            }
            case 35: {
                if ("layout/fragment_library_0".equals(tag)) {
                    return new FragmentLibraryBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_library is invalid. Received: " + tag);
            }
            case 36: {
                if ("layout/fragment_payment_details_0".equals(tag)) {
                    return new FragmentPaymentDetailsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_payment_details is invalid. Received: " + tag);
            }
            case 37: {
                if ("layout/fragment_payment_failed_0".equals(tag)) {
                    return new FragmentPaymentFailedBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_payment_failed is invalid. Received: " + tag);
            }
            case 38: {
                if ("layout/fragment_poll_0".equals(tag)) {
                    return new FragmentPollBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_poll is invalid. Received: " + tag);
            }
            case 39: {
                if ("layout/fragment_promo_codes_0".equals(tag)) {
                    return new PromoCodesBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_promo_codes is invalid. Received: " + tag);
            }
            case 40: {
                if ("layout/fragment_quiz_summary_0".equals(tag)) {
                    return new FragmentQuizSummaryBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_quiz_summary is invalid. Received: " + tag);
            }
            // fragment_store_old builds HomeToolbarBinding; as with the other pairings whose names
            // differ, searching for the layout name will not find this class, only this case will.
            case 41: {
                if ("layout/fragment_store_old_0".equals(tag)) {
                    return new HomeToolbarBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_store_old is invalid. Received: " + tag);
            }
            case 42: {
                if ("layout/fragment_webinar_search_0".equals(tag)) {
                    return new FragmentWebinarSearchBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_webinar_search is invalid. Received: " + tag);
            }
            case 43: {
                if ("layout/item_blocked_user_0".equals(tag)) {
                    return new ItemBlockedUserBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_blocked_user is invalid. Received: " + tag);
            }
            case 44: {
                if ("layout/item_field_date_0".equals(tag)) {
                    return new DateFieldBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_field_date is invalid. Received: " + tag);
            }
            // item_field_input_layout gets TextFieldBinding and its billing_details variant at
            // index 46 gets EditTextCardBinding; the same whole-string match keeps the two apart.
            case 45: {
                if ("layout/item_field_input_layout_0".equals(tag)) {
                    return new TextFieldBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_field_input_layout is invalid. Received: " + tag);
            }
            case 46: {
                if ("layout/item_field_input_layout_billing_details_0".equals(tag)) {
                    return new EditTextCardBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_field_input_layout_billing_details is invalid. Received: " + tag);
            }
            case 47: {
                if ("layout/item_field_list_picker_0".equals(tag)) {
                    return new ItemFieldListPickerBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_field_list_picker is invalid. Received: " + tag);
            }
            case 48: {
                if ("layout/item_field_list_picker_billing_details_0".equals(tag)) {
                    return new FieldPickerBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_field_list_picker_billing_details is invalid. Received: " + tag);
            }
            case 49: {
                if ("layout/item_field_phone_number_0".equals(tag)) {
                    return new PhoneNumberBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_field_phone_number is invalid. Received: " + tag);
            }
            // Index 50 is the last one this method takes: (50 - 1) / 50 is 0, while index 51 gives
            // 1 and goes to createSecondGroupBinding.
            case 50: {
                if ("layout/item_field_radio_button_0".equals(tag)) {
                    return new ItemFieldRadioButtonBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_field_radio_button is invalid. Received: " + tag);
            }
        }
        // Reached only for an index with no case above. getDataBinder sends just 1 to 50 here, and
        // each of those has a case, so through that caller this line is not reached.
        return null;
    }

    /**
     * Builds the binding for local indexes 51 through 62, in the same way as
     * createFirstGroupBinding: exact tag match or IllegalArgumentException, and null for any index
     * without a case.
     */
    private final ViewDataBinding createSecondGroupBinding(DataBindingComponent bindingComponent, View view, int localizedLayoutId, Object tag) {
        switch (localizedLayoutId) {
            // Index 51: (51 - 1) / 50 is 1, the first index routed to this method.
            case 51: {
                if ("layout/item_field_radio_button_billing_details_0".equals(tag)) {
                    return new ItemFieldRadioButtonBillingDetailsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_field_radio_button_billing_details is invalid. Received: " + tag);
            }
            case 52: {
                if ("layout/item_field_radio_group_0".equals(tag)) {
                    return new ItemFieldRadioGroupBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_field_radio_group is invalid. Received: " + tag);
            }
            case 53: {
                if ("layout/item_field_upload_image_0".equals(tag)) {
                    return new ItemFieldUploadImageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_field_upload_image is invalid. Received: " + tag);
            }
            case 54: {
                if ("layout/item_membership_checklist_0".equals(tag)) {
                    return new ItemMembershipChecklistBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_membership_checklist is invalid. Received: " + tag);
            }
            // layout_progress_light is bound by RootLayoutBinding; the pairing lives only in this
            // case, the layoutIds entry and the imports.
            case 55: {
                if ("layout/layout_progress_light_0".equals(tag)) {
                    return new RootLayoutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_progress_light is invalid. Received: " + tag);
            }
            case 56: {
                if ("layout/question_view_dialog_fragment_0".equals(tag)) {
                    return new QuestionViewDialogFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for question_view_dialog_fragment is invalid. Received: " + tag);
            }
            case 57: {
                if ("layout/quit_quiz_dialog_fragment_0".equals(tag)) {
                    return new QuitQuizDialogFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for quit_quiz_dialog_fragment is invalid. Received: " + tag);
            }
            case 58: {
                if ("layout/quiz_section_0".equals(tag)) {
                    return new QuizSectionBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for quiz_section is invalid. Received: " + tag);
            }
            case 59: {
                if ("layout/reader_setting_layout_new_0".equals(tag)) {
                    return new ReaderSettingLayoutNewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for reader_setting_layout_new is invalid. Received: " + tag);
            }
            case 60: {
                if ("layout/recycler_item_poll_answer_0".equals(tag)) {
                    return new RecyclerItemPollAnswerBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for recycler_item_poll_answer is invalid. Received: " + tag);
            }
            // recycler_item_poll_option is bound by PollOptionItemBindingImpl and the neighbouring
            // recycler_item_poll_answer by RecyclerItemPollAnswerBinding. Both tags share the
            // recycler_item_poll_ prefix, but equals compares the whole string.
            case 61: {
                if ("layout/recycler_item_poll_option_0".equals(tag)) {
                    return new PollOptionItemBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for recycler_item_poll_option is invalid. Received: " + tag);
            }
            // Index 62 is the last case. A 63rd layout would still route here, since (63 - 1) / 50
            // is 1, but without its own case this method would return null for it.
            case 62: {
                if ("layout/section_info_dialog_fragment_0".equals(tag)) {
                    return new QuestionStatusBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for section_info_dialog_fragment is invalid. Received: " + tag);
            }
        }
        // Every index from 51 to 62 has a case, so this null is reached only if layoutIds gains an
        // index from 63 to 100 without a matching case.
        return null;
    }

    /**
     * Lists further mappers for the data binding runtime, which consults them alongside this one,
     * so a layout id or variable id this class answers with 0 or null can still be resolved by one
     * of them.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 3 matches the three mappers added. A new list with fresh mapper
        // instances is built on every call.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        // The base adapters mapper from the androidx data binding library comes first, followed by
        // the mappers of two other packages of the program.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.community.DataBinderMapperImpl());
        result.add(new paytm.assist.easypay.easypay.appinvoke.DataBinderMapperImpl());
        return result;
    }

    /**
     * Returns the binding for a single-root layout, or null when layoutId is not one of this
     * module's layouts, leaving it to another mapper. The view must be the inflated layout's root,
     * since its tag is what the factory methods check.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an unknown key, so a layout owned elsewhere yields 0
        // here rather than an exception.
        int localizedLayoutId = layoutIds.get(layoutId);
        // Only indexes from 1 upward are real entries; 0 skips straight to the final null.
        if (localizedLayoutId > 0) {
            // The tag is read once and passed down, so the factory method compares the same object
            // that was null-checked.
            final Object tag = view.getTag();
            // A known layout whose root has no tag cannot be matched to its layout, so this throws
            // RuntimeException, unlike an unknown layout, which gets null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Layouts are split into groups of 50 per factory method
            switch ((localizedLayoutId - 1) / 50) {
                // Quotient 0 covers indexes 1 to 50. For index 35, (35 - 1) / 50 = 0, so
                // fragment_library is built by createFirstGroupBinding.
                case 0:
                    return createFirstGroupBinding(bindingComponent, view, localizedLayoutId, tag);
                // Quotient 1 covers indexes 51 to 100, of which only 51 to 62 are used. For index
                // 59, (59 - 1) / 50 = 1, which reaches createSecondGroupBinding and its
                // reader_setting_layout_new case.
                case 1:
                    return createSecondGroupBinding(bindingComponent, view, localizedLayoutId, tag);
            }
        }
        // Reached for an unknown layout id, and for any quotient above 1, which no index now in
        // layoutIds produces.
        return null;
    }

    /**
     * Overload for a layout inflated with several root views. A null or empty array returns null
     * at once. For a known layout the first view's tag is still checked, but no branch here builds
     * a binding, so every call that does not throw returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Checked before views[0] is read, which would otherwise throw for an empty array or a
        // null reference.
        if (views == null || views.length == 0) {
            return null;
        }
        // Same lookup as the single-view overload: 0 for a layout id not in layoutIds.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first root's tag is read; the other views in the array are not examined.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Null for unknown layouts and also for known ones that passed the tag check, as no case
        // follows that check.
        return null;
    }

    /**
     * Inverse of the tag check in the factory methods: takes a root tag string and returns the
     * matching R.layout id, or 0 when the tag belongs to no layout here. For example,
     * "layout/fragment_poll_0" returns R.layout.fragment_poll.
     */
    @Override
    public int getLayoutId(String tag) {
        // The first use loads InnerLayoutIdLookup and runs its static block, so the map is filled
        // on demand. A null tag finds no entry in the HashMap and so also yields null here.
        Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
        // Unboxing a null Integer would throw NullPointerException, so a miss is turned into 0
        // first, the same not-found value layoutIds uses.
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * Returns the name of a binding variable for its BR id, such as "viewModel" for BR.viewModel.
     * For an id not listed, SparseArray.get gives null, which is returned as is.
     */
    @Override
    public String convertBrIdToString(int localId) {
        // Like getLayoutId, the first call triggers initialization of the nested class that holds
        // the table.
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * BR ids of this module's binding variables, by name.
     */
    private static class InnerBrLookup {
        /**
         * Five entries, matching the capacity: the catch-all _all plus the four variable names
         * listener, option, index and viewModel.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(5);

        static {
            // BR._all is the id the data binding library uses to signal that every property
            // changed, so it is given a name like the real variables.
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.listener, "listener");
            sKeys.put(BR.option, "option");
            sKeys.put(BR.index, "index");
            sKeys.put(BR.viewModel, "viewModel");
        }
    }

    /**
     * Layout resource ids by the root tag each layout carries.
     */
    private static class InnerLayoutIdLookup {
        /**
         * Keys are the same tag strings the factory methods test with equals, so a tag must be
         * changed here and in its matching case together. Values are R.layout ids, the same ids
         * that key layoutIds.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(62);

        static {
            // For example, the tag "layout/activity_assessment_player2_0" gives
            // R.layout.activity_assessment_player2, which layoutIds maps to index 1.
            sKeys.put("layout/activity_assessment_player2_0", R.layout.activity_assessment_player2);
            sKeys.put("layout/activity_billing_details_new_0", R.layout.activity_billing_details_new);
            sKeys.put("layout/activity_blocked_users_0", R.layout.activity_blocked_users);
            sKeys.put("layout/activity_create_new_account_0", R.layout.activity_create_new_account);
            sKeys.put("layout/activity_custom_fields_0", R.layout.activity_custom_fields);
            sKeys.put("layout/activity_dyte_live_class_0", R.layout.activity_dyte_live_class);
            sKeys.put("layout/activity_email_phone_login_0", R.layout.activity_email_phone_login);
            sKeys.put("layout/activity_quiz_overview_0", R.layout.activity_quiz_overview);
            sKeys.put("layout/activity_report_block_0", R.layout.activity_report_block);
            sKeys.put("layout/activity_yt_live_0", R.layout.activity_yt_live);
            sKeys.put("layout/add_review_bottom_sheet_0", R.layout.add_review_bottom_sheet);
            sKeys.put("layout/assessment_instruction_dialog_fragment_0", R.layout.assessment_instruction_dialog_fragment);
            sKeys.put("layout/assessment_left_fragment2_0", R.layout.assessment_left_fragment2);
            sKeys.put("layout/bottomsheet_add_remove_bookmark_0", R.layout.bottomsheet_add_remove_bookmark);
            sKeys.put("layout/bottomsheet_certificate_locked_0", R.layout.bottomsheet_certificate_locked);
            sKeys.put("layout/bottomsheet_chapter_locked_0", R.layout.bottomsheet_chapter_locked);
            sKeys.put("layout/bottomsheet_course_review_0", R.layout.bottomsheet_course_review);
            sKeys.put("layout/bottomsheet_download_confirmation_0", R.layout.bottomsheet_download_confirmation);
            sKeys.put("layout/bottomsheet_library_filter_0", R.layout.bottomsheet_library_filter);
            sKeys.put("layout/bottomsheet_payment_option_0", R.layout.bottomsheet_payment_option);
            sKeys.put("layout/bottomsheet_pick_plan_0", R.layout.bottomsheet_pick_plan);
            sKeys.put("layout/custom_webview_fragment_0", R.layout.custom_webview_fragment);
            sKeys.put("layout/dialog_code_applied_0", R.layout.dialog_code_applied);
            sKeys.put("layout/dialog_login_required_0", R.layout.dialog_login_required);
            sKeys.put("layout/dialog_marketing_consent_0", R.layout.dialog_marketing_consent);
            sKeys.put("layout/dialog_membership_0", R.layout.dialog_membership);
            sKeys.put("layout/dialog_report_block_0", R.layout.dialog_report_block);
            sKeys.put("layout/download_quality_bottom_sheet_0", R.layout.download_quality_bottom_sheet);
            sKeys.put("layout/fragment_already_enrolled_0", R.layout.fragment_already_enrolled);
            sKeys.put("layout/fragment_billing_details_0", R.layout.fragment_billing_details);
            sKeys.put("layout/fragment_billing_details_checkout_v2_0", R.layout.fragment_billing_details_checkout_v2);
            sKeys.put("layout/fragment_community_0", R.layout.fragment_community);
            sKeys.put("layout/fragment_community_locked_0", R.layout.fragment_community_locked);
            sKeys.put("layout/fragment_drawer_0", R.layout.fragment_drawer);
            sKeys.put("layout/fragment_library_0", R.layout.fragment_library);
            sKeys.put("layout/fragment_payment_details_0", R.layout.fragment_payment_details);
            sKeys.put("layout/fragment_payment_failed_0", R.layout.fragment_payment_failed);
            sKeys.put("layout/fragment_poll_0", R.layout.fragment_poll);
            sKeys.put("layout/fragment_promo_codes_0", R.layout.fragment_promo_codes);
            sKeys.put("layout/fragment_quiz_summary_0", R.layout.fragment_quiz_summary);
            sKeys.put("layout/fragment_store_old_0", R.layout.fragment_store_old);
            sKeys.put("layout/fragment_webinar_search_0", R.layout.fragment_webinar_search);
            sKeys.put("layout/item_blocked_user_0", R.layout.item_blocked_user);
            sKeys.put("layout/item_field_date_0", R.layout.item_field_date);
            sKeys.put("layout/item_field_input_layout_0", R.layout.item_field_input_layout);
            sKeys.put("layout/item_field_input_layout_billing_details_0", R.layout.item_field_input_layout_billing_details);
            sKeys.put("layout/item_field_list_picker_0", R.layout.item_field_list_picker);
            sKeys.put("layout/item_field_list_picker_billing_details_0", R.layout.item_field_list_picker_billing_details);
            sKeys.put("layout/item_field_phone_number_0", R.layout.item_field_phone_number);
            sKeys.put("layout/item_field_radio_button_0", R.layout.item_field_radio_button);
            sKeys.put("layout/item_field_radio_button_billing_details_0", R.layout.item_field_radio_button_billing_details);
            sKeys.put("layout/item_field_radio_group_0", R.layout.item_field_radio_group);
            sKeys.put("layout/item_field_upload_image_0", R.layout.item_field_upload_image);
            sKeys.put("layout/item_membership_checklist_0", R.layout.item_membership_checklist);
            sKeys.put("layout/layout_progress_light_0", R.layout.layout_progress_light);
            sKeys.put("layout/question_view_dialog_fragment_0", R.layout.question_view_dialog_fragment);
            sKeys.put("layout/quit_quiz_dialog_fragment_0", R.layout.quit_quiz_dialog_fragment);
            sKeys.put("layout/quiz_section_0", R.layout.quiz_section);
            sKeys.put("layout/reader_setting_layout_new_0", R.layout.reader_setting_layout_new);
            sKeys.put("layout/recycler_item_poll_answer_0", R.layout.recycler_item_poll_answer);
            sKeys.put("layout/recycler_item_poll_option_0", R.layout.recycler_item_poll_option);
            // Last of the 62 entries, one per layout in layoutIds and in the same order.
            sKeys.put("layout/section_info_dialog_fragment_0", R.layout.section_info_dialog_fragment);
        }
    }
}
