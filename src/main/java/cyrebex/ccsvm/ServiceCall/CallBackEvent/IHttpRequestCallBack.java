package cyrebex.ccsvm.ServiceCall.CallBackEvent;

import cyrebex.ccsvm.ServiceCall.dbPullService;

import java.util.ArrayList;

public interface IHttpRequestCallBack {
    // This is for the Service Call
    void ServiceCallCompleted(dbPullService.CallType result);

    // This is for the Object chainage
    void ObjectChainageCompleted(ArrayList trackChainages);

    void TrackCoordinatesCompleted(ArrayList TrackGeometries);

    void WorkScheduleCompleted(ArrayList WorkSchecule);

    void SpeedRestrictionsCompleted(ArrayList SpeedRestriction);
}
