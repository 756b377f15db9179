/*
 * Defines two transfer-speed options. Each carries a display label built once from its string
 * resource when the enum loads, and value() and fromValue() convert to and from the constant name.
 */
package com.banking.model.datacontainer.p2p;

import com.banking.R;
import com.banking.utils.AppUtils;

import org.simpleframework.xml.Root;

@Root(name = "transferSpeedOption", strict = false)
public enum P2PTransferSpeedEnum
{
	NEXT_DAY(R.string.p2p_next_business_day),
	STANDARD(R.string.p2p_3_business_days);
	public final String transferSpeed;
    private  P2PTransferSpeedEnum(int transferSpeedStringResourceId)
    {
    	transferSpeed = AppUtils.resolveStringId(transferSpeedStringResourceId);
    }
	public final String value()
	{
		return name();
	}

	public static P2PTransferSpeedEnum fromValue(String v)
	{
		return valueOf(v);
	}
}
