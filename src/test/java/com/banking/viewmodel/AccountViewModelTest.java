/*
 * Checks that AccountViewModel copies a loan's payoff amount into its native account's additional
 * attributes unless the user's configuration suppresses the payOffAmount field. payoff() reads a
 * fixed loan from XML, wraps it in a model and returns its PAYOFF_AMOUNT attribute value, or null
 * when there is none.
 */
package com.banking.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.banking.model.datacontainer.common.Account;
import com.banking.model.datacontainer.config.UserConfigDataContainer;
import com.banking.session.AppSession;
import com.banking.utils.ConfigCache;
import com.di.cmf.accounts.NativeAccountAttribute;
import com.di.cmf.accounts.NativeAccountAttributeKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class AccountViewModelTest {

    /**
     * The payoff amount differs from the balance, so the expected "8200.00" can only come from
     * payOffAmount.
     */
    private static final String LOAN = "<account><id>9</id><accountType>LOAN</accountType><category>LOAN</category>"
            + "<description>Car Loan</description><currentBalance>8400.00</currentBalance>"
            + "<payOffAmount>8200.00</payOffAmount><displayFlag><summary>true</summary></displayFlag>"
            + "<accountNumber><displayValue>*9012</displayValue></accountNumber></account>";

    @After
    public void endSession() {
        // Resets the session after each test so a configuration put into it does not carry into
        // the next.
        AppSession.getInstance().reset();
    }

    private static String payoff() throws Exception {
        // false turns off strict parsing, so XML elements that Account does not map are skipped
        // rather than failing the read.
        AccountViewModel model = new AccountViewModel(new Persister().read(Account.class, LOAN, false));
        assertNotNull(model.nativeAccount);
        for (NativeAccountAttribute attribute : model.nativeAccount.getAdditionalAttributes().getItems()) {
            if (attribute.getType() == NativeAccountAttributeKey.PAYOFF_AMOUNT) {
                return attribute.getValue();
            }
        }
        return null;
    }

    /** The user's configuration can leave an account's fields out of what the app shows. */
    @Test
    public void suppressedFieldsAreLeftOut() throws Exception {
        assertEquals("8200.00", payoff());

        AppSession.getInstance().put(new Persister().read(UserConfigDataContainer.class,
                "<UserConfig><configuration><![CDATA[{\"AccountsConfiguration\":"
                        + "{\"suppressedFields\":[\"payOffAmount\"],\"showPastDue\":true}}]]></configuration></UserConfig>", false));
        // The cache is cleared so the next model reads the configuration just put into the
        // session.
        ConfigCache.clear();
        assertEquals(null, payoff());
    }
}
