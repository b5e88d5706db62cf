/*
 * Wraps the SDK KonyClient for the JavaScript layer and hands out the MetricsBridge built on it.
 * initClient must run first: it sets state to 1 on success or to 3 on any failure, and
 * getMetricsBridge and setClientParams act only in state 1. The bridge receives this object's
 * state, and clearing this object's JS handle disposes the bridge's persistent handle.
 */
package com.solvavo.apm;

import com.wellato.sdk.client.KonyClient;
import com.solvavo.android.JSONConverter;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;

import ny0k.ValueConverter;

import org.json.JSONObject;

public final class MetricsClientObject extends KonyJSObject
{
    private int              state           = 0;

    KonyClient               client          = null;

    private MetricsBridge    metricsBridge   = null;

	public final KonyJSObject getMetricsBridge()
	{
		KonyJSObject  bridge = null;

		if (state == 1) {
			if (metricsBridge != null && metricsBridge.getJSObject() != 0) {
				bridge = metricsBridge;
			}
			else {
				// A bridge is rebuilt when none exists or its JS handle was cleared. This object
				// goes in the argument array, matching the MetricsBridge constructor's check of
				// args[0], and on success the dispatcher is started and KonyAPM is marked
				// initialized.
				metricsBridge = (MetricsBridge)KonyJSVM.createJSObject(
									"kony.internal.sdk.MetricsService",
									new Object[] { this }
								);
				if (metricsBridge != null) {
					metricsBridge.setState(state);
					KonyAPMDispatcher.start();
					KonyAPM.markInitialized(true);
				}
				bridge = metricsBridge;
			}
		}
		return bridge;
	}

	public final void setClientParams(Hashtable clientParams)
	{
		if (state == 1 && client != null) {
			client.setClientParams(clientParams);
		}
	}

	public final void initClient(Object[] array)
	{
		String appId = null, appKey = null;
		Object oPtr  = null;
		JSONObject    params = null;
		try {
			// Indexes 1 and 2 are the app id and app key; index 3 must be a LuaTable whose map
			// part becomes the JSON init parameters, otherwise the catch sets state 3.
			oPtr = ValueConverter.convert(array[1], 2);
			if (oPtr != null) {
				appId = (String) oPtr;
			}
			oPtr = ValueConverter.convert(array[2], 2);
			if (oPtr != null) {
				appKey = (String) oPtr;
			}
			// construct the SDK Client object
			client = new KonyClient();
			/*
			 * Build a JSONObject tree for the data in array[3]
			 */
			params              = JSONConverter.mapToJSON(((LuaTable) array[3]).map);
			client.initWithServiceDoc(KonyMain.getAppContext(), appId, appKey, params);
			state = 1;
		}
		catch (Exception e) {
			state = 3;
			if (KonyMain.debugEnabled) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * KonyJS methods
	 */
	@Override
	public final void setJSObject(long HandlePtr) {
		super.setJSObject(HandlePtr);
		if (HandlePtr == 0 && metricsBridge != null) {
			// release the persistent handle held by the bridge
			if (metricsBridge.persistentHandle != 0) {
				KonyJSVM.disposePersistent(metricsBridge.persistentHandle);
			}
			metricsBridge.persistentHandle = 0;
		}
	}
}
