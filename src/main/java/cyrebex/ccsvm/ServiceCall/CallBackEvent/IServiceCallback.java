package cyrebex.ccsvm.ServiceCall.CallBackEvent;

public interface IServiceCallback {
    // This is for the Service Call
    void ServiceCompleted(String result,boolean isSuccess);
}
