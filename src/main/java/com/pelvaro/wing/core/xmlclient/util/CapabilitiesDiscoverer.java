package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.CapabilitiesTransaction;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds out once which capabilities an XML service has and records them on its MPSService.
 */
public class CapabilitiesDiscoverer {

	/**
	 * Hidden constructor
	 */
	private CapabilitiesDiscoverer() {
	}

	/**
	 * Unless the service already has a capability list, runs a CapabilitiesTransaction and records
	 * the ids it returned (an empty list when there were none, so the service is not asked again).
	 */
	public static void discoverCapabilities(MPSService service, IOConfig ioConfig, AccessToken accessToken)
			throws TransactionStatusException, WireException {
		if (service.getCapabilities() != null) {
			return;
		}
		CapabilitiesTransaction transaction = new CapabilitiesTransaction(ioConfig, service, accessToken);
		transaction.Transact();
		List capabilities = transaction.getCapabilities();
		if (capabilities == null) {
			capabilities = new ArrayList(0);
		}
		service.setCapabilities(capabilities);
	}
}
