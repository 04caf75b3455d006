/*
 * Makes TaskHandler hand over the raw response text, for callers that parse the text themselves.
 */
package com.ixlador.Lyra.entity.network;

/**
 * <h3>返回String类型数据的Handler</h3>
 */
public abstract class StringTaskHandler extends TaskHandler<String> {

    /**
     * 返回的数据不做转译，原样交给onSuccess
     */
    @Override
    public String parseResult(String result) {
        return result;
    }

}
