/*
 * Display helpers for remote check deposits: a label text and a color per deposit status, the
 * distance between two touch pointers for pinch gestures, and an ordering for transaction lists.
 * The comparator puts SUBMITTED deposits first, then sorts each group newest date first, with
 * undated transactions after dated ones.
 */
package com.banking.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.banking.R;
import com.banking.model.datacontainer.RDC.RemoteDepositStatus;
import com.banking.model.datacontainer.RDC.RemoteDepositTransaction;

import java.util.Comparator;

public final class RemoteDepositUtil {

    /**
     * APPROVED maps to the "accepted" string and SUBMITTED to "pending". Statuses without a case
     * give "", and a null status throws from the enum switch.
     */
    public static String getStatusText(RemoteDepositStatus status) {
        String statusText = "";

        switch (status) {
            case APPROVED:
                statusText = AppUtils.resolveStringId(R.string.RDC_check_status_accepted);
                break;

            case REJECTED:
                statusText = AppUtils.resolveStringId(R.string.RDC_check_status_rejected);
                break;

            case SUBMITTED:
                statusText = AppUtils.resolveStringId(R.string.RDC_check_status_pending);
                break;

            case CANCELLED:
                statusText = AppUtils.resolveStringId(R.string.RDC_check_status_cancelled);
                break;

            case SPLIT:
                statusText = AppUtils.resolveStringId(R.string.RDC_check_status_split);
                break;

            default:
        }

        return statusText;
    }
    
    /**
     * SUBMITTED and CANCELLED share blue, and SPLIT and other statuses return 0, which as an ARGB
     * color int is fully transparent.
     */
    public static int getStatusColor(Context context, RemoteDepositStatus status) {
        int statusColor = 0;
        switch (status) {

            case APPROVED:
				statusColor = ContextCompat.getColor(context, R.color.transaction_status_green);
				break;

            case REJECTED:
				statusColor = ContextCompat.getColor(context, R.color.transaction_status_red);
				break;

            case SUBMITTED:
            case CANCELLED:
            	statusColor = ContextCompat.getColor(context, R.color.transaction_status_blue);
			break;

            default:
        }

        return statusColor;
    }

    /**
     * Euclidean distance between pointers 0 and 1, so offsets of 3 and 4 give 5. Fewer than two
     * pointers gives 0.
     */
    public static float getPinchDistance(MotionEvent event) {

        if (event.getPointerCount() < 2) {
            return 0.0f;
        }

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * A raw Comparator that casts both arguments, so any element that is not a
     * RemoteDepositTransaction throws a ClassCastException.
     */
    public static final class RemoteDepositTransactionComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            RemoteDepositTransaction transaction1 = (RemoteDepositTransaction) object1;
            RemoteDepositTransaction transaction2 = (RemoteDepositTransaction) object2;

            // When exactly one of the two is SUBMITTED, it sorts first; when both or neither are,
            // the dates decide.
            if (transaction1.getStatus() == RemoteDepositStatus.SUBMITTED && transaction2.getStatus() != RemoteDepositStatus.SUBMITTED) {
                return -1;
            }

            if (transaction1.getStatus() != RemoteDepositStatus.SUBMITTED  && transaction2.getStatus() == RemoteDepositStatus.SUBMITTED) {
                return 1;
            }

            // If either date is missing, the dated one sorts first, and two undated transactions
            // compare equal.
            if (transaction2.getTransactionDate() == null || transaction1.getTransactionDate() == null) {
                if (transaction2.getTransactionDate() == null && transaction1.getTransactionDate() != null) {
                    return -1;
                }

                if (transaction2.getTransactionDate() != null && transaction1.getTransactionDate() == null) {
                    return 1;
                }

                return 0;
            }

            // The arguments are compared in reverse order, giving descending dates with the newest
            // first.
            return transaction2.getTransactionDate().compareTo(transaction1.getTransactionDate());
        }
    }
}
