package com.pelvaro.wing;

import com.pelvaro.wing.types.ErrorResolution;

/**
 * An error that can suggest ways to resolve it.
 */
public interface ResolvableException {

    /**
     * @return the suggested resolutions, or null if there are none
     */
    ErrorResolution[] getSuggestedResolutions();

    boolean hasSuggestedResolution(ErrorResolution resolution);
}
