/*
 * Supplies the built-in providers, an OccasionValueChecker then an OccasionConstraintChecker,
 * which ProviderRegistry indexes when it is constructed. This order becomes the per-type check
 * order.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.service.isolated.occasion.OccasionConstraintChecker;
import net.vallara.autopilot.core.serviceManager.service.isolated.occasion.OccasionValueChecker;

final class DefaultProviders {


	static final List<ConfigProvider> createProviders() {
		List<ConfigProvider> providers = new ArrayList<>();
		providers.add(new OccasionValueChecker());
		providers.add(new OccasionConstraintChecker());

		return providers;
	}
}
