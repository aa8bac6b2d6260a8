/*
 * Draws a horizontal strip diagram of track on an Android Canvas, where each chainage value maps
 * to an x pixel as (value − MinChainage) × One_pix_Cell + 5 and each lane is a horizontal line at
 * a fixed y. The two DrawLine overloads, one for Lists of Maps and one for JSONArrays, sort speed
 * restrictions into up and down, line-speed and machine lists, draw green track segments point by
 * point, then merge restrictions into runs with PrepareSelfShort and paint them over the track.
 * DrawLineForOffline does similar work from typed objects, with lane positions held in a caller's
 * map that it updates. PaintLine draws every segment, picking a shared static paint by type code.
 */
package cyrebex.ccsvm;

import cyrebex.ccsvm.entites.LineChainage;
import cyrebex.ccsvm.entites.PixcelPoint;
import cyrebex.ccsvm.entites.SpeedRestriction;
import cyrebex.ccsvm.entites.TrackCoordinate;
import cyrebex.ccsvm.utility.StaticValues;
import cyrebex.ccsvm.utility.TraceHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrepareLine {
    /**
     * Pixel offset added to every converted chainage, so a value equal to MinChainage lands at x =
     * 5 rather than on the canvas edge.
     */
    public static final int leftRightMargin = 5;
    /**
     * These paints are built once when the class loads, so StaticValues.LineWidth is read at that
     * moment; a later change to it does not reach them.
     */
    private static Paint ConstructedTrackPaint = PrepareConstructedTrackPaint(Color.GREEN);
    private static Paint ToBeConstructedTrackPaint = PrepareConstructedTrackPaint(Color.RED);
    private static Paint LineSpeedRestrictionTrackPaint = PrepareConstructedTrackPaint(Color.YELLOW);
    private static Paint MachineSpeedRestrictionTrackPaint = PrepareConstructedTrackPaint(Color.MAGENTA);
    private static Paint WorkScheduledTrackPaint = PrepareConstructedTrackPaint(Color.DKGRAY);
    /**
     * Shared with PaintLCLine, which sets a dash path effect on this paint before each draw.
     */
    private static Paint LCGateLinePaint = PrepareLCGateLinePaint(Color.RED);
    private static DashPathEffect dashPathEffect = null;

    /**
     * While dashPathEffect is null, each call builds and returns a new effect with intervals of 5
     * and phase 0.
     */
    public static DashPathEffect LCDashPathEffect() {
        if (dashPathEffect == null) {
            float _dash[] = {5f, 5f, 5f};
            return new DashPathEffect(_dash, 0f);
        }
        return dashPathEffect;
    }

    /**
     * Makes an anti-aliased stroke paint of the given colour with round joins and width
     * StaticValues.LineWidth; every track and restriction paint comes from here.
     */
    private static Paint PrepareConstructedTrackPaint(int Color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(StaticValues.LineWidth);
        return paint;
    }

    /**
     * Uses the same stroke settings as PrepareConstructedTrackPaint; PaintLCLine adds the dash
     * effect to the resulting paint when it draws.
     */
    private static Paint PrepareLCGateLinePaint(int Color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(StaticValues.LineWidth);
        return paint;
    }

    /**
     * Restriction From/To values are turned into pixels as they are read. The list given to
     * PrepareSelfShort is therefore already in pixel space. Only NumberFormatException is caught:
     * it is printed and stops drawing, but lines already painted stay on the canvas. Any other
     * exception, such as a missing map key, goes up to the caller.
     */
    public static void DrawLine(Context context, Canvas canvas, List ChainageDeff, List TrackPointList,
            List SpeedRescrictionlist, float MinChainage, float One_pix_Cell) {
        try {
            // The up lane sits a third of the way down the canvas and the down lane two thirds
            // down, both raised 4 px. With a 300 px canvas, top_up is 96 and top_down is 196.
            float Height = canvas.getHeight();
            float top_up = (Height / 3) - 4;
            float top_down = (Height / 3) * 2 - 4;
            List<SpeedRestriction> MachineSpeedRestrictionUpLine = new ArrayList<>();
            List<SpeedRestriction> MachineSpeedRestrictionDownLine = new ArrayList<>();
            List<SpeedRestriction> LineSpeedRestrictionUpLine = new ArrayList<>();
            List<SpeedRestriction> LineSpeedRestrictionDownLine = new ArrayList<>();
            // Puts each restriction in one of four lists by RestrictionType (above 0 means
            // machine, otherwise line speed) and Track_type (0 means down, any other value up).
            // Input order is kept, and PrepareSelfShort depends on that order being by
            // FromChainage.
            for (int i = 0; i < SpeedRescrictionlist.size(); i++) {
                Map temp=(Map)SpeedRescrictionlist.get(i);
                SpeedRestriction x = new SpeedRestriction();
                // Worked example: with MinChainage 100 and One_pix_Cell 2, a FromChainage of 150
                // becomes (150 − 100) × 2 + 5 = 105 px.
                x.setFromChainage(((Float.parseFloat(temp.get("FromChainage").toString()) - MinChainage)) * One_pix_Cell + leftRightMargin);
                x.setToChainage(((Float.parseFloat(temp.get("ToChainage").toString()) - MinChainage)) * One_pix_Cell + leftRightMargin);
                x.setSpeed((Float.parseFloat(temp.get("Speed").toString())));
                x.setLineType(Integer.parseInt(temp.get("Track_type").toString()));
                x.setRestrictionType(Integer.parseInt(temp.get("RestrictionType").toString()));
                if (x.getRestrictionType() > 0) {
                    if (x.getLineType() == 0) {
                        MachineSpeedRestrictionDownLine.add(x);
                    } else {
                        MachineSpeedRestrictionUpLine.add(x);
                    }
                } else {
                    // PaintLine draws line-speed runs with paint 4
                    x.setRestrictionType(4);
                    if (x.getLineType() == 0) {
                        LineSpeedRestrictionDownLine.add(x);
                    } else {
                        LineSpeedRestrictionUpLine.add(x);
                    }
                }
            }
            // Each ChainageDeff entry gives the start x for both lanes and the track type to draw.
            // The restriction runs further down sit inside this loop, so they are painted again
            // for every entry, at the same positions.
            for (int i = 0; i < ChainageDeff.size(); i++) {
                Map temp=(Map)ChainageDeff.get(i);
                float Min_Cumulative_chainage = (Float.parseFloat(temp.get("Min_Cumulative_chainage").toString())-MinChainage) * One_pix_Cell + leftRightMargin;
                int Track_type =Integer.parseInt(temp.get("Track_type").toString());
                float up = Min_Cumulative_chainage;
                float down = Min_Cumulative_chainage;
                // Starts at index 1, so point 0 is never read; the first segment runs from the
                // entry's Min_Cumulative_chainage x to point 1. Each segment ends at the current
                // point, which then becomes that lane's next start.
                for (int j = 1; j < TrackPointList.size(); j++) {
                    Map Track = (Map)TrackPointList.get(j);
                    float xChainage = Float.parseFloat(Track.get("Cumulative_chainage").toString());
                    xChainage = (xChainage - MinChainage) * One_pix_Cell + leftRightMargin;
                    float x_Track_Type = Float.parseFloat(Track.get("Track_type").toString());
                    // A type 0 entry draws type 0 points on both lanes, while a non-zero entry
                    // draws only points of its own type, on the up lane. Points that match neither
                    // case leave both starts unchanged, so the next matching segment spans the
                    // gap.
                    if (Track_type == 0 && x_Track_Type == 0) {
                        PaintLine(context, canvas, xChainage, top_down, down, 1);
                        down = xChainage;
                        PaintLine(context, canvas, xChainage, top_up, up, 1);
                        up = xChainage;
                    } else if(Track_type!=0) {
                        if (Track_type == x_Track_Type) {
                            PaintLine(context, canvas, xChainage, top_up, up, 1);
                            up = xChainage;
                        }
                    }
                }
                // Up-lane runs: line-speed runs are painted first and machine runs after, so where
                // both cover a span the machine colour ends on top. All runs are painted after the
                // track, so they cover its green line.
                List<LineChainage> LineChainageFromTo=new ArrayList<>();
                List<LineChainage> LineChainageFromTo2 = PrepareSelfShort(LineSpeedRestrictionUpLine);
                LineChainageFromTo.addAll(LineChainageFromTo2);
                LineChainageFromTo2 = PrepareSelfShort(MachineSpeedRestrictionUpLine);
                LineChainageFromTo.addAll(LineChainageFromTo2);
                for (int j = 0; j < LineChainageFromTo.size(); j++) {
                    LineChainage LineOneChainageOne = LineChainageFromTo.get(j);
                    PaintLine(context, canvas, LineOneChainageOne.getToChainage(),
                            top_up, LineOneChainageOne.getFromChainage(), LineOneChainageOne.getRestrictionType());
                }
                // Down-lane runs, in the same order. Each run's y comes from its IsUpline value,
                // which PrepareSelfShort copies from the restriction's Track_type.
                LineChainageFromTo = PrepareSelfShort(LineSpeedRestrictionDownLine);
                LineChainageFromTo2 = PrepareSelfShort(MachineSpeedRestrictionDownLine);
                LineChainageFromTo.addAll(LineChainageFromTo2);
                for (int j = 0; j < LineChainageFromTo.size(); j++) {
                    LineChainage LineOneChainageOne = LineChainageFromTo.get(j);
                    PaintLine(context, canvas, LineOneChainageOne.getToChainage(),
                            LineOneChainageOne.getIsUpline()==1?top_up:top_down,
                            LineOneChainageOne.getFromChainage(), LineOneChainageOne.getRestrictionType());
                }

            }
        } catch (NumberFormatException e) {
            TraceHelper.Toast(context, e, TraceHelper.getStackTraceElement());
        }
    }

    /**
     * Same as the List overload, but it reads JSONObjects. Here a type 0 entry moves only the down
     * lane and other types move only the up lane. Any other exception, such as a missing JSON
     * key, is printed and stops the rest of the drawing.
     */
    public static void DrawLine(Context context, Canvas canvas, JSONArray ChainageDeff, JSONArray TrackPointList,
                                 JSONArray SpeedRescrictionlist, float MinChainage, float One_pix_Cell) {
        try {
            float Height = canvas.getHeight();
            float top_up = (Height / 3) - 4;
            float top_down = (Height / 3) * 2 - 4;
            List<SpeedRestriction> MachineSpeedRestrictionUpLine = new ArrayList<>();
            List<SpeedRestriction> MachineSpeedRestrictionDownLine = new ArrayList<>();
            List<SpeedRestriction> LineSpeedRestrictionUpLine = new ArrayList<>();
            List<SpeedRestriction> LineSpeedRestrictionDownLine = new ArrayList<>();
            // Same four-way split as the List overload. getJSONObject and get throw JSONException
            // for a bad index or missing key, and the general catch below prints it.
            for (int i = 0; i < SpeedRescrictionlist.length(); i++) {
                JSONObject temp= SpeedRescrictionlist.getJSONObject(i);
                SpeedRestriction x = new SpeedRestriction();
                x.setFromChainage(((Float.parseFloat(temp.get("FromChainage").toString()) - MinChainage)) * One_pix_Cell + leftRightMargin);
                x.setToChainage(((Float.parseFloat(temp.get("ToChainage").toString()) - MinChainage)) * One_pix_Cell + leftRightMargin);
                x.setSpeed((Float.parseFloat(temp.get("Speed").toString())));
                x.setLineType(Integer.parseInt(temp.get("Track_type").toString()));
                x.setRestrictionType(Integer.parseInt(temp.get("RestrictionType").toString()));
                if (x.getRestrictionType() > 0) {
                    if (x.getLineType() == 0) {
                        MachineSpeedRestrictionDownLine.add(x);
                    } else {
                        MachineSpeedRestrictionUpLine.add(x);
                    }
                } else {
                    // PaintLine draws line-speed runs with paint 4
                    x.setRestrictionType(4);
                    if (x.getLineType() == 0) {
                        LineSpeedRestrictionDownLine.add(x);
                    } else {
                        LineSpeedRestrictionUpLine.add(x);
                    }
                }
            }
            for (int i = 0; i < ChainageDeff.length(); i++) {
                JSONObject temp=ChainageDeff.getJSONObject(i);
                float Min_Cumulative_chainage = (Float.parseFloat(temp.get("Min_Cumulative_chainage").toString())-MinChainage) * One_pix_Cell + leftRightMargin;
                int Track_type =Integer.parseInt(temp.get("Track_type").toString());
                float up = Min_Cumulative_chainage;
                float down = Min_Cumulative_chainage;
                // Point 0 is skipped here as well. Each lane chains its segments from its own
                // start value, so up and down advance independently.
                for (int j = 1; j < TrackPointList.length(); j++) {
                    JSONObject Track = TrackPointList.getJSONObject(j);
                    float xChainage = Float.parseFloat(Track.get("Cumulative_chainage").toString());
                    xChainage = (xChainage - MinChainage) * One_pix_Cell + leftRightMargin;
                    float x_Track_Type = Float.parseFloat(Track.get("Track_type").toString());
                    if (Track_type == 0 && x_Track_Type == 0) {
                        PaintLine(context, canvas, xChainage, top_down, down, 1);
                        down = xChainage;
                    } else if(Track_type!=0) {
                        if (Track_type == x_Track_Type) {
                            PaintLine(context, canvas, xChainage, top_up, up, 1);
                            up = xChainage;
                        }
                    }
                }
                // As in the List overload, runs are drawn once per ChainageDeff entry, line-speed
                // first so that machine runs cover them.
                List<LineChainage> LineChainageFromTo=new ArrayList<>();
                List<LineChainage> LineChainageFromTo2 = PrepareSelfShort(LineSpeedRestrictionUpLine);
                LineChainageFromTo.addAll(LineChainageFromTo2);
                LineChainageFromTo2 = PrepareSelfShort(MachineSpeedRestrictionUpLine);
                LineChainageFromTo.addAll(LineChainageFromTo2);
                for (int j = 0; j < LineChainageFromTo.size(); j++) {
                    LineChainage LineOneChainageOne = LineChainageFromTo.get(j);
                    PaintLine(context, canvas, LineOneChainageOne.getToChainage(),
                            top_up, LineOneChainageOne.getFromChainage(), LineOneChainageOne.getRestrictionType());
                }
                LineChainageFromTo = PrepareSelfShort(LineSpeedRestrictionDownLine);
                LineChainageFromTo2 = PrepareSelfShort(MachineSpeedRestrictionDownLine);
                LineChainageFromTo.addAll(LineChainageFromTo2);
                for (int j = 0; j < LineChainageFromTo.size(); j++) {
                    LineChainage LineOneChainageOne = LineChainageFromTo.get(j);
                    PaintLine(context, canvas, LineOneChainageOne.getToChainage(),
                            LineOneChainageOne.getIsUpline()==1?top_up:top_down,
                            LineOneChainageOne.getFromChainage(), LineOneChainageOne.getRestrictionType());
                }

            }
        } catch (NumberFormatException e) {
            TraceHelper.Toast(context, e, TraceHelper.getStackTraceElement());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Merges restrictions that follow each other in list order into continuous runs. The list is
     * not sorted here, so callers must pass it ordered by FromChainage. A run ends when the next
     * From is beyond the furthest To of the run so far; touching or overlapping entries join the
     * run, which ends at that furthest To. The run's line and restriction type come from its last
     * entry. An empty list returns an empty list, and a single entry gives one run.
     */
    private static List<LineChainage> PrepareSelfShort(List<SpeedRestriction> restrictions) {
        // A start of 0 means no run is open; the next entry then opens one with its own From and
        // To, so the end of a finished run never carries into the next.
        float start = 0f;
        float end = 0f;
        List<LineChainage> LineChainageFromTo=new ArrayList<>();
        for (int k = 0; k < restrictions.size(); k++) {
            SpeedRestriction current=restrictions.get(k);
            if (start == 0f) {
                start = current.getFromChainage();
                end = current.getToChainage();
            }
            // Keeps the furthest To seen in the run, so an entry nested inside an earlier one
            // cannot shorten it.
            end = Math.max(end, current.getToChainage());
            // Example with pixel values (10,20), (15,30), (40,50): 15 is not beyond 20, so the
            // first two join and end becomes 30; 40 is beyond 30, so (10,30) is emitted. The third
            // entry opens (40,50), which the last-entry branch emits.
            if (k + 1 < restrictions.size()) {
                SpeedRestriction next=restrictions.get(k + 1);
                if (next.getFromChainage() > end) {
                    LineChainage run = new LineChainage();
                    run.setFromChainage(start);
                    run.setToChainage(end);
                    run.setIsUpline(current.getLineType());
                    run.setRestrictionType(current.getRestrictionType());
                    LineChainageFromTo.add(run);
                    start = 0f;
                }
            } else {
                LineChainage run = new LineChainage();
                run.setFromChainage(start);
                run.setToChainage(end);
                run.setIsUpline(current.getLineType());
                run.setRestrictionType(current.getRestrictionType());
                LineChainageFromTo.add(run);
                start = 0f;
            }
        }
        return LineChainageFromTo;
    }

    /**
     * Groups LineOne entries into runs: a run opens at the From of the first entry after a close,
     * and closes at an entry whose To is at or before the next entry's From, taking that entry's
     * To, line and type. Unlike PrepareSelfShort it compares only the current To, not the furthest
     * To of the run. Example: (10,20) then (20,30) gives a run (10,20), since 20 ≤ 20.
     */
    private static List<LineChainage> PrepareSort(List<LineChainage> LineOne, List<LineChainage> listTwo) {
        float start = 0f;
        List<LineChainage> LineChainageFromTo=new ArrayList<>();
        for (int k = 0; k < LineOne.size(); k++) {
            LineChainage LineOneChinageOne=LineOne.get(k);
            if (start == 0f) {
                start = LineOneChinageOne.getFromChainage();
            }
            if (k + 1 < LineOne.size()) {
                LineChainage  LineOneChinageNext=LineOne.get(k + 1);
                if (LineOneChinageOne.getToChainage() <= LineOneChinageNext.getFromChainage()) {
                    LineChainage run = new LineChainage();
                    run.setFromChainage(start);
                    run.setToChainage(LineOneChinageOne.getToChainage());
                    run.setIsUpline(LineOneChinageOne.getIsUpline());
                    run.setRestrictionType(LineOneChinageOne.getRestrictionType());
                    LineChainageFromTo.add(run);
                    start = 0f;
                }
            }
        }
        return LineChainageFromTo;
    }

    /**
     * Draws a horizontal segment at y = top from x = left to x = Width. line_type chooses the
     * paint: 1 green, 2 red, 3 magenta, 4 yellow, 5 dark grey. Any other value draws nothing.
     * Restriction runs pass their RestrictionType here, so that value picks their colour. Every
     * exception is caught and printed.
     */
    public static void PaintLine(Context context, Canvas canvas, float Width, float top, float left, int line_type) {
        try {
            if (line_type == 1) {
                // drawLines reads the array as x0, y0, x1, y1, so these four values draw one
                // horizontal segment from left to Width.
                canvas.drawLines(new float[]{left, (top), Width, (top)}, ConstructedTrackPaint);
            } else if (line_type == 2) {
                canvas.drawLines(new float[]{left, (top), Width, (top)}, ToBeConstructedTrackPaint);
            } else if (line_type == 3) {
                canvas.drawLines(new float[]{left, (top), Width, (top)}, MachineSpeedRestrictionTrackPaint);
            } else if (line_type == 4) {
                canvas.drawLines(new float[]{left, (top), Width, (top)}, LineSpeedRestrictionTrackPaint);
            } else if (line_type == 5) {
                canvas.drawLines(new float[]{left, (top), Width, (top)}, WorkScheduledTrackPaint);
            }
        } catch (Exception e) {
            TraceHelper.Toast(context, e, TraceHelper.getStackTraceElement());
        }
    }

    /**
     * Draws a dashed vertical line at x = left from y = topStart to y = topEnd. The dash effect is
     * set on the shared paint before every draw, so this line always uses it.
     */
    public static void PaintLCLine(Canvas canvas, float topStart, float left, float topEnd) {
        LCGateLinePaint.setPathEffect(LCDashPathEffect());
        canvas.drawLines(new float[]{left, (topStart), left, (topEnd)}, LCGateLinePaint);
    }

    /**
     * Lane positions come from lines, keyed by track type as a string: each PixcelPoint holds the
     * lane's y in top and its current start x in left. Track points are TrackCoordinate objects
     * and restrictions are LineChainage objects still in chainage units; both are converted to
     * pixels here.
     */
    public static void DrawLineForOffline(Context context, Canvas canvas, List TrackPointList,
                                          List SpeedRescrictionlist, float MinChainage, float One_pix_Cell,LinkedHashMap<String,PixcelPoint> lines) {
        try {
            // Starts at index 1, as in DrawLine, so point 0 is not drawn; each lane's first
            // segment starts from the left value the caller put in lines.
            for (int j = 1; j < TrackPointList.size(); j++) {
                TrackCoordinate Track = (TrackCoordinate)TrackPointList.get(j);
                // A track type with no entry in lines gives null here and a NullPointerException
                // on its next use; only NumberFormatException is caught, so that exception goes up
                // to the caller.
                PixcelPoint pixcelPoint=lines.get(Integer.toString(Track.getTrack_type()));
                float xChainage = Track.getCumulative_chainage();
                xChainage = (xChainage - MinChainage) * One_pix_Cell + leftRightMargin;
                PaintLine(context, canvas, xChainage, pixcelPoint.top, pixcelPoint.left, 1);
                // Writes back into the caller's map, so after the call each lane's left holds the
                // x of its last drawn point. If the same map is passed again, drawing continues
                // from there.
                pixcelPoint.left = xChainage;
            }
            // IsUpline is used as the key into lines, so a run with IsUpline 2 is drawn at the top
            // of lane "2", coloured by its RestrictionType through PaintLine. Runs are drawn as
            // given, with no merging by PrepareSelfShort.
            for (int j = 0; j < SpeedRescrictionlist.size(); j++) {
                LineChainage LineOneChainageOne = (LineChainage)SpeedRescrictionlist.get(j);
                PaintLine(context, canvas, (LineOneChainageOne.getToChainage() - MinChainage) * One_pix_Cell + leftRightMargin,
                        lines.get(Integer.toString(LineOneChainageOne.getIsUpline())).top, (LineOneChainageOne.getFromChainage() - MinChainage) * One_pix_Cell + leftRightMargin,
                        LineOneChainageOne.getRestrictionType());
            }
        } catch (NumberFormatException e) {
            TraceHelper.Toast(context, e, TraceHelper.getStackTraceElement());
        }
    }
}
