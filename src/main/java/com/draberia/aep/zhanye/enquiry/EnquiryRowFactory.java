/*
 * Picks the row class for an enquiry's current state and lets it fill the given inflated row view
 * through initViews, then returns it. States are matched against EnquiryStatusCode constants
 * ignoring case. Any state without a branch, including a null state, falls through to UnknownRow.
 * The adapter calls this once per getView and ignores the returned row.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;

import com.draberia.aep.bean.VehicleEnquiry;

/**
 * 询价列表每条报价相关列表生成的工厂
 * 
 * <pre>
 * 
 * src/main/java/com/draberia/aep/zhanye/enquiry/EnquiryRowFactory.java
 * 
 *      |--EnquiryRowFactory    询价单列表item生成工厂
 * 
 * </pre>
 * 
 */
public class EnquiryRowFactory {

    /**
     * A null enquiry returns null and leaves the view as inflated. Every non-null enquiry gets
     * exactly one row object whose initViews has already run.
     */
    public static AbsEnquiryRow initEnquiryRow(Context context, View view, VehicleEnquiry enquiry) {
        AbsEnquiryRow rturnRow = null;
        if (enquiry != null) {
            String StatusCode = enquiry.getCurrentState();
            // The constants are all distinct, so branch order never changes which row is chosen.
            // Example: "calcsuccess" matches here because case is ignored, while the adapter's
            // sorting and muddy checks compare case-sensitively.
            if (EnquiryStatusCode.CalcSuccess.equalsIgnoreCase(StatusCode)) {
                rturnRow = new CalcSuccessRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.CalcError.equalsIgnoreCase(StatusCode)) {
                rturnRow = new CalcErrorRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Calculating.equalsIgnoreCase(StatusCode)) {
                rturnRow = new CalculatingRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.QuoteError.equalsIgnoreCase(StatusCode)) {
                rturnRow = new QuoteErrorRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Insurable.equalsIgnoreCase(StatusCode)
                    || EnquiryStatusCode.QuoteSuccess.equalsIgnoreCase(StatusCode)) {
                // Insurable and QuoteSuccess share InsurableRow, so those two states render the
                // same way.
                rturnRow = new InsurableRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Updating.equalsIgnoreCase(StatusCode)) {
                rturnRow = new UpdatingRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Quoting.equalsIgnoreCase(StatusCode)) {
                rturnRow = new QuotingRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Verifying.equalsIgnoreCase(StatusCode)) {
                rturnRow = new VerifyingRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.VerifySuccess.equalsIgnoreCase(StatusCode)) {
                rturnRow = new VerifySuccessRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.VerifyError.equalsIgnoreCase(StatusCode)) {
                rturnRow = new VerifyErrorRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Initing.equalsIgnoreCase(StatusCode)) {
                rturnRow = new InitingRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Created.equalsIgnoreCase(StatusCode)) {
                rturnRow = new CreatedRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.InitError.equalsIgnoreCase(StatusCode)) {
                rturnRow = new InitErrorRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.CantInsure.equalsIgnoreCase(StatusCode)) {
                rturnRow = new CantInsureRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Finished.equalsIgnoreCase(StatusCode)) {
                rturnRow = new FinishedRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Interrupted.equalsIgnoreCase(StatusCode)) {
                rturnRow = new InterruptedRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Cancelled.equalsIgnoreCase(StatusCode)) {
                rturnRow = new CancelledRow(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.UnderwriteSuccess.equalsIgnoreCase(StatusCode)) {
                rturnRow = new UnderwriteSuccess(context, view, enquiry);
                rturnRow.initViews();
            } else if (EnquiryStatusCode.Paying.equalsIgnoreCase(StatusCode)) {
                rturnRow = new PayingRow(context, view, enquiry);
                rturnRow.initViews();
            } else {
                // Reached by Unknown, QuoteTimeout, the lowercase request states such as waiting,
                // and any string not listed above. None of these has a branch of its own.
                rturnRow = new UnknownRow(context, view, enquiry);
                rturnRow.initViews();
            }
        }
        // Null is returned only for a null enquiry.
        return rturnRow;
    }
}
