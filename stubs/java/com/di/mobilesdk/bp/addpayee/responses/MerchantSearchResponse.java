// Stand-in for the DI mobile SDK's add-payee module (com.di.mobilesdk.bp.addpayee), which no registry serves: the
// merchants whose names match a query.
package com.di.mobilesdk.bp.addpayee.responses;

import com.di.mobilesdk.bp.addpayee.dataobjs.MerchantTag;

import java.util.List;

public class MerchantSearchResponse extends AddPayeeResponse {

    public final List<MerchantTag> merchants;
    public final String query;

    public MerchantSearchResponse(String query, List<MerchantTag> merchants) {
        super(Type.MERCHANT_SEARCH_SERVER);
        this.query = query;
        this.merchants = merchants;
    }
}
