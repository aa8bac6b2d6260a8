package cyrebex.ccsvm.ServiceCall.CallBackEvent;

import org.json.JSONObject;

public interface IMapObjectService {
    // This is for the Service Call
    void MapObjectServiceCallBack(JSONObject ChainageCoordinates, Boolean IsComplete, int Msg, JSONObject SourceJO);
}
