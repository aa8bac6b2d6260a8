/*
 * Static drawing helpers for an Android Canvas: they place railway objects (station, bridge,
 * level-crossing gate, trains) as bitmaps with white text labels, a machine bitmap with its number
 * and a green arrow, a logo, and text labels at fixed columns. PrepareObjectImage picks a bitmap
 * by object type and hands it to one of three placement helpers. Each helper centres the bitmap
 * horizontally on textLeft and places it above or below a line's vertical position. Two static
 * Paints are shared by all calls. Bitmaps are decoded from resources anew on every call.
 */
package cyrebex.animation;

import cyrebex.ccsvm.PrepareLine;
import cyrebex.ccsvm.R;
import cyrebex.ccsvm.entites.EObjectTypes;
import cyrebex.ccsvm.utility.StaticValues;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class PlaceObjects {

    /**
     * White text at size 18, used for every object and machine label; created once when the class
     * loads.
     */
    private static Paint NonTrainObjectPaint = SetObjectLabelPaint();
    /**
     * White text at size 20, used by the chainage and free label methods.
     */
    private static Paint ChainagePaint=SetChainagePaint();

    /**
     * Rough pixel width per character, used to centre text on textLeft: for a 4-character label at
     * textLeft 100, train labels start at 100 - 4*9/2 = 82.
     */
    private static float textMultiplier = 9.0f;

    /**
     * Private so the class is used only through its static members; it would only rebuild the two
     * Paints.
     */
    private PlaceObjects() {

        NonTrainObjectPaint = SetObjectLabelPaint();
        ChainagePaint=SetChainagePaint();
    }

    private static Paint SetObjectLabelPaint() {

        Paint p = new Paint();
        p.setColor(Color.WHITE);

        p.setTextSize(18);

        return p;
    }

    private static Paint SetChainagePaint() {

        Paint p = new Paint();
        p.setColor(Color.WHITE);

        p.setTextSize(20);

        return p;
    }


    /**
     * VertivcalPlacement is the y of the first line, and further lines are placed at whole
     * multiples of it, so line k sits at k*VertivcalPlacement. machineType is read only by the
     * train cases, and an object type with no case draws nothing.
     */
    public static void PrepareObjectImage(Canvas canvas, View view, float VertivcalPlacement, float textLeft, String text, EObjectTypes obType,
                                          int NoOfLines, int machineType) {

        Bitmap bmp;

        switch (obType) {
            case Station:
                bmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.station);

                if (NoOfLines > 1) {
                    for (int i = 1; i < NoOfLines; i++) {
                        PrepareBottomNonTrainImage(canvas, textLeft, (i + 1) * VertivcalPlacement - (VertivcalPlacement / 2 + bmp.getHeight()), bmp, text);
                    }
                } else {
                    PrepareTopNonTrainImage(canvas, textLeft, VertivcalPlacement, bmp, text);

                }

                break;

            case Bridge:
                bmp = BitmapFactory.decodeResource(view
                        .getResources(), R.drawable.bridge);

                // One bridge below the first line and one below each further line: with 3 lines at
                // spacing 100, at y 100, 200 and 300.
                PrepareBottomNonTrainImage(canvas, textLeft, VertivcalPlacement, bmp, text);

                if (NoOfLines > 1) {
                    for (int i = 1; i < NoOfLines; i++) {
                        PrepareBottomNonTrainImage(canvas, textLeft, (i + 1) * VertivcalPlacement, bmp, text);
                    }
                }

                break;
            case LCGate:
                bmp = BitmapFactory.decodeResource(view
                        .getResources(), R.drawable.open_barrier);

                PrepareTopNonTrainImage(canvas, textLeft, VertivcalPlacement, bmp, text);

                // With several lines, one gate is drawn above the first line and one below the
                // last, and PaintLCLine gets the first line's y minus 8 and the last line's y plus
                // 16: with 3 lines at 100, that is 92 and 316.
                if (NoOfLines > 1) {
                    PrepareLine.PaintLCLine(canvas, VertivcalPlacement - 8, textLeft + 10 - bmp.getWidth() / 2, NoOfLines * VertivcalPlacement + 16);
                    PrepareBottomNonTrainImage(canvas, textLeft, VertivcalPlacement * NoOfLines, bmp, text);
                } else {
                    PrepareLine.PaintLCLine(canvas, VertivcalPlacement, textLeft, VertivcalPlacement + 8);
                }
                break;

            // Left types ask for direction 0 and right types for direction 1, and the C variants
            // draw exactly like the plain ones.
            case leftTrain:
                bmp = PrepareMachineObject(view, machineType, 0);
                PrepareTrainImage(canvas, textLeft, VertivcalPlacement, bmp, text);

                break;
            case RightTrain:
                bmp = PrepareMachineObject(view, machineType, 1);
                PrepareTrainImage(canvas, textLeft, VertivcalPlacement, bmp, text);
                break;
            case CleftTrain:
                bmp = PrepareMachineObject(view, machineType, 0);

                PrepareTrainImage(canvas, textLeft, VertivcalPlacement, bmp, text);
                break;
            case CRightTrain:
                bmp = PrepareMachineObject(view, machineType, 1);

                PrepareTrainImage(canvas, textLeft, VertivcalPlacement, bmp, text);
                break;
        }

    }

    /**
     * Types 1 to 8 each have a pair of drawables, and DeviceDirection 1 picks the u one while any
     * other value picks the d one. Any other machineType falls back to type 8's pair.
     */
    public static Bitmap PrepareMachineObject(View view, int machineType, int DeviceDirection) {
        Bitmap bitmap;
        switch (machineType) {
            case 1:

                bitmap = BitmapFactory.decodeResource(view.getResources(), DeviceDirection == 1 ? R.drawable.m1u : R.drawable.m1d);
                break;
            case 2:

                bitmap = BitmapFactory.decodeResource(view.getResources(), DeviceDirection == 1 ? R.drawable.m2u : R.drawable.m2d);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(view.getResources(), DeviceDirection == 1 ? R.drawable.m3u : R.drawable.m3d);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(view.getResources(), DeviceDirection == 1 ? R.drawable.m4u : R.drawable.m4d);
                break;
            case 5:

                bitmap = BitmapFactory.decodeResource(view.getResources(), DeviceDirection == 1 ? R.drawable.m5u : R.drawable.m5d);
                break;
            case 6:
                bitmap = BitmapFactory.decodeResource(view.getResources(), DeviceDirection == 1 ? R.drawable.m6u : R.drawable.m6d);
                break;
            case 7:
                bitmap = BitmapFactory.decodeResource(view.getResources(), DeviceDirection == 1 ? R.drawable.m7u : R.drawable.m7d);
                break;
            case 8:
                bitmap = BitmapFactory.decodeResource(view.getResources(), DeviceDirection == 1 ? R.drawable.m8u : R.drawable.m8d);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(view.getResources(), DeviceDirection == 1 ? R.drawable.m8u : R.drawable.m8d);
                break;
        }
        return bitmap;
    }

    /**
     * The bitmap's bottom sits 4 px above the line, and the label's baseline sits 20 px above the
     * bitmap's top (V - h - 24).
     */
    private static void PrepareTrainImage(Canvas canvas, float textLeft, float VertivcalPlacement, Bitmap bmp, String text) {

        canvas.drawBitmap(bmp, textLeft - bmp.getWidth() / 2, VertivcalPlacement - (bmp.getHeight() + 4), null);
        canvas.drawText(text, (textLeft - text.length() * (textMultiplier) / 2),
                VertivcalPlacement - (bmp.getHeight() + 4 + 15 + 5), NonTrainObjectPaint);
    }

    /**
     * The machine is drawn above the line and its number below it, with the baseline at
     * VertivcalPlacement + 24. The green arrow is stacked directly on top of the machine bitmap.
     */
    public static void DefineMachineObject(Canvas canvas, View view, int DeviceDirection, float textLeft, float VertivcalPlacement, String deviceNumber,
                                           int machineType) {

        Bitmap bmp = PrepareMachineObject(view, machineType, DeviceDirection);
        float width = (textLeft - bmp.getWidth() / 2);

        canvas.drawBitmap(bmp, width, VertivcalPlacement - (bmp.getHeight() + 4), null);
        width = ((textLeft - deviceNumber.length() * (textMultiplier) / 2));

        canvas.drawText(deviceNumber, width,
                VertivcalPlacement + 24, NonTrainObjectPaint);

        Bitmap arrowBmp = BitmapFactory.decodeResource(view.getResources(), R.drawable.arrow_down_green);
        PrepareArrowDownGreen(canvas, textLeft, VertivcalPlacement, arrowBmp, bmp.getHeight());
    }

    /**
     * deviceHeight lifts the arrow's bottom to V - deviceHeight - 4, which is the machine bitmap's
     * top edge.
     */
    private static void PrepareArrowDownGreen(Canvas canvas, float textLeft,
                                              float VertivcalPlacement, Bitmap bmp, int deviceHeight) {

        canvas.drawBitmap(bmp, textLeft - bmp.getWidth() / 2,
                VertivcalPlacement - (bmp.getHeight() + deviceHeight + 4), null);
    }

    /**
     * The bitmap is lifted by NonTrainObjectPadding above the 4 px gap, and the label's baseline
     * is 5 px above the bitmap's top. Labels are centred with 10 px per character.
     */
    private static void PrepareTopNonTrainImage(Canvas canvas, float textLeft, float VertivcalPlacement, Bitmap bmp, String text) {

        canvas.drawBitmap(bmp, textLeft - bmp.getWidth() / 2, VertivcalPlacement - (bmp.getHeight() + 4 + StaticValues.NonTrainObjectPadding), null);
        canvas.drawText(text, (textLeft - text.length() * (textMultiplier + 1) / 2),
                VertivcalPlacement - (bmp.getHeight() + 4 + StaticValues.NonTrainObjectPadding + 5), NonTrainObjectPaint);
    }

    /**
     * The bitmap's top is 16 + NonTrainObjectPadding below the line, and the label's baseline is
     * 20 px below the bitmap's bottom.
     */
    private static void PrepareBottomNonTrainImage(Canvas canvas, float textLeft, float VertivcalPlacement, Bitmap bmp, String text) {


        canvas.drawBitmap(bmp, textLeft - bmp.getWidth() / 2, VertivcalPlacement + 16 + StaticValues.NonTrainObjectPadding, null);
        canvas.drawText(text, (textLeft - text.length() * (textMultiplier + 1) / 2),
                VertivcalPlacement + 16 + StaticValues.NonTrainObjectPadding + 20 + bmp.getHeight(), NonTrainObjectPaint);
    }

    /**
     * The logo's top-left corner is fixed at (10, 10).
     */
    public static void PrepareLogo(Canvas canvas, View view) {
        Bitmap bmp = BitmapFactory.decodeResource(view
                .getResources(), R.drawable.lt_logo);

        canvas.drawBitmap(bmp, 10, 10, null);
    }

    /**
     * Text starts 260 px from the right edge, and position is a row index scaled by
     * SpaceBetweenLine to give the baseline. Label and message are joined with a colon.
     */
    public static void PrepareChainageLabel(Canvas canvas, String LableText, String MSG,
                                            int position) {
        canvas.drawText(String.format("%s:%s", LableText, MSG), canvas.getWidth() - 10 - 250, (position) * StaticValues.SpaceBetweenLine, ChainagePaint);

    }

    /**
     * Same column and rows as the labelled form, but the message is drawn alone.
     */
    public static void PrepareChainageLabel(Canvas canvas, String MSG,
                                            int position) {
        canvas.drawText(MSG, canvas.getWidth() - 10 - 250, (position) * StaticValues.SpaceBetweenLine, ChainagePaint);

    }

    /**
     * Text starts 250 px left of the canvas centre, on the same row scale as the right-hand
     * chainage labels.
     */
    public static void PrepareMidlChainageLabel(Canvas canvas, String LableText, String MSG,
                                                int position) {
        canvas.drawText(String.format("%s:%s", LableText, MSG), canvas.getWidth() / 2 - 250, (position) * StaticValues.SpaceBetweenLine, ChainagePaint);

    }

    /**
     * Draws at the given x, with the baseline 8 px below the given height, using the chainage
     * Paint.
     */
    public static void PrepareLabel(Canvas canvas, float width, float height,
                                    String msg) {
        canvas.drawText(msg, width, 8+height, ChainagePaint);

    }



}
