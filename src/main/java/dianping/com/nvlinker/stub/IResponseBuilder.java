package dianping.com.nvlinker.stub;

/**
 * Builds an IResponse.
 */
public interface IResponseBuilder {
    IResponse build();
}
