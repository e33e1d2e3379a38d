/*
 * Shows a strip of per-lane guidance images and a remaining-distance label inside an inflated
 * layout. setFatosLaneInfo and setLane turn per-lane bit fields into pairs of drawable ids (a lane
 * image and an optional second image) and store them in laneCodes. They rebuild the ImageViews in
 * layoutHelper only when those pairs differ from the last set drawn. Most lane images come from
 * laneImageIds, keyed by an eight-character string made of two four-character halves, and images
 * with a second id are composited through a cache of decoded resource bitmaps. onDestroy sets a
 * flag that stops later drawing and recycles cached bitmaps, while removeDrawAll only clears the
 * drawn state so the next update redraws.
 */
package biz.garvoza.fatosmaphi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.exlib.fatoslayout.AMapSCLinearLayout;
import biz.garvoza.exlib.fatoslayout.AMapSCRelativeLayout;
import biz.garvoza.navi.rgdata.LANEINFO;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FMPLaneView extends RelativeLayout {
	private AMapSCLinearLayout layoutHelper = null; //차선 이미지 Area와 직접 대응되는 레이아웃
	/**
	 * Label that shows the last value passed to setFar with an "m" suffix; removeDrawAll hides it
	 * and setFar shows it again.
	 */
	private TextView distureText = null;
	/**
	 * Set once by onDestroy and never cleared; the distance and lane setters, addLaneImage and
	 * mergeBitmaps return early once it is true, and loadBitmap stops loading new bitmaps.
	 */
	private boolean destroyed = false;
	
	private int far = -1; //이전 거리 값을 저장
	/**
	 * Codes drawn last, two per lane: the even index is the lane drawable id and the odd index is
	 * the second image id, 0 for none. Null means nothing has been drawn, which forces the next
	 * update to redraw.
	 */
	private int[] laneCodes = null;
	/**
	 * Decoded bitmaps keyed by drawable resource id, filled by loadBitmap and recycled and cleared
	 * in onDestroy.
	 */
	private SparseArray<Bitmap> bitmapCache;
	/**
	 * Holds only the most recent result of mergeBitmaps; each call replaces this reference, and
	 * onDestroy recycles whichever bitmap it holds then.
	 */
	private Bitmap mergedBitmap;

	/**
	 * Parallel to laneLetters: when mask k is fully set in a value, letter k is appended while k
	 * runs from 0 to 7, so letters follow table order, not bit order. For 0x11, mask 0x10 at k=0
	 * gives "1" and mask 0x1 at k=4 gives "4", producing "14".
	 */
	private final int[] laneBitMasks = {
		0x10 ,0x40 ,0x20 ,0x80 ,0x1 ,0x2 ,0x4 ,0x8 
	};
	/**
	 * Two masks map to "2" and two map to "6", so a value with both masks of a pair set yields a
	 * doubled letter such as "22", which matches no key in laneImageIds.
	 */
	private final String[] laneLetters = {
		"1", "2", "2", "3", "4", "5", "6", "6"
	};
	

	/** 차선 이미지를 저장한다.  */
	private static final Map<String, Integer> laneImageIds;

	/**
	 * Each constructor runs initViews after super, so the child views and the bitmap cache exist
	 * whether the view is created from code or from XML.
	 */
	public FMPLaneView(Context context) {
		super(context);
		this.initViews(context);
	}
	
    public FMPLaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public FMPLaneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews(context);
    }
	
	static {
		// In the listed keys the second half reuses letters of the first half, as in "01230002",
		// and an all-zero second half has its own entry, as in "01230000".
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("00010000", R.drawable.laneguid_1_0);
		map.put("00010001", R.drawable.laneguid_1_1);

		map.put("00020000", R.drawable.laneguid_2_0);
		map.put("00020002", R.drawable.laneguid_2_1);
		map.put("00120000", R.drawable.laneguid_12_00);
		map.put("00120001", R.drawable.laneguid_12_01);
		map.put("00120002", R.drawable.laneguid_12_10);
		map.put("00120012", R.drawable.laneguid_12_11);

		map.put("00030000", R.drawable.laneguid_3_0);
		map.put("00030003", R.drawable.laneguid_3_1);
		map.put("00130000", R.drawable.laneguid_13_00);
		map.put("00130001", R.drawable.laneguid_13_01);
		map.put("00130003", R.drawable.laneguid_13_10);
		map.put("00130013", R.drawable.laneguid_13_11);
		map.put("00230000", R.drawable.laneguid_23_00);
		map.put("00230002", R.drawable.laneguid_23_01);
		map.put("00230003", R.drawable.laneguid_23_10);
		map.put("00230023", R.drawable.laneguid_23_11);
		map.put("01230000", R.drawable.laneguid_123_000);
		map.put("01230001", R.drawable.laneguid_123_001);
		map.put("01230002", R.drawable.laneguid_123_010);
		map.put("01230003", R.drawable.laneguid_123_100);
		map.put("01230123", R.drawable.laneguid_123_111);

		map.put("00040000", R.drawable.laneguid_4_0);
		map.put("00040004", R.drawable.laneguid_4_1);
		map.put("00140000", R.drawable.laneguid_14_00);
		map.put("00140001", R.drawable.laneguid_14_01);
		map.put("00140004", R.drawable.laneguid_14_10);
		map.put("00140014", R.drawable.laneguid_14_11);
		map.put("00240000", R.drawable.laneguid_24_00);
		map.put("00240002", R.drawable.laneguid_24_01);
		map.put("00240004", R.drawable.laneguid_24_10);
		map.put("00240024", R.drawable.laneguid_24_11);
		map.put("01240000", R.drawable.laneguid_124_000);
		map.put("01240001", R.drawable.laneguid_124_001);
		map.put("01240002", R.drawable.laneguid_124_010);
		map.put("01240004", R.drawable.laneguid_124_100);
		map.put("01240124", R.drawable.laneguid_124_111);
		map.put("00340000", R.drawable.laneguid_34_00);
		map.put("00340003", R.drawable.laneguid_34_01);
		map.put("00340004", R.drawable.laneguid_34_10);
		map.put("00340034", R.drawable.laneguid_34_11);
		map.put("01340000", R.drawable.laneguid_134_000);
		map.put("01340001", R.drawable.laneguid_134_001);
		map.put("01340003", R.drawable.laneguid_134_010);
		map.put("01340004", R.drawable.laneguid_134_100);
		map.put("01340134", R.drawable.laneguid_134_111);
		map.put("02340000", R.drawable.laneguid_234_000);
		map.put("02340002", R.drawable.laneguid_234_001);
		map.put("02340003", R.drawable.laneguid_234_010);
		map.put("02340004", R.drawable.laneguid_234_100);
		map.put("02340234", R.drawable.laneguid_234_111);
		map.put("12340000", R.drawable.laneguid_1234_0000);
		map.put("12340001", R.drawable.laneguid_1234_0001);
		map.put("12340002", R.drawable.laneguid_1234_0010);
		map.put("12340003", R.drawable.laneguid_1234_0100);
		map.put("12340004", R.drawable.laneguid_1234_1000);
		map.put("12341234", R.drawable.laneguid_1234_1111);

		map.put("00050000", R.drawable.laneguid_5_0);
		map.put("00050005", R.drawable.laneguid_5_1);
		map.put("00150000", R.drawable.laneguid_15_00);
		map.put("00150001", R.drawable.laneguid_15_01);
		map.put("00150005", R.drawable.laneguid_15_10);
		map.put("00150015", R.drawable.laneguid_15_11);
		map.put("00250000", R.drawable.laneguid_25_00);
		map.put("00250002", R.drawable.laneguid_25_01);
		map.put("00250005", R.drawable.laneguid_25_10);
		map.put("00250025", R.drawable.laneguid_25_11);
		map.put("00350000", R.drawable.laneguid_35_00);
		map.put("00350003", R.drawable.laneguid_35_01);
		map.put("00350005", R.drawable.laneguid_35_10);
		map.put("00350035", R.drawable.laneguid_35_11);
		map.put("02350000", R.drawable.laneguid_235_000);
		map.put("02350002", R.drawable.laneguid_235_001);
		map.put("02350003", R.drawable.laneguid_235_010);
		map.put("02350005", R.drawable.laneguid_235_100);
		map.put("02350235", R.drawable.laneguid_235_111);
		map.put("00450000", R.drawable.laneguid_45_00);
		map.put("00450004", R.drawable.laneguid_45_01);
		map.put("00450005", R.drawable.laneguid_45_10);
		map.put("00450045", R.drawable.laneguid_45_11);
		map.put("01450000", R.drawable.laneguid_145_000);
		map.put("01450001", R.drawable.laneguid_145_001);
		map.put("01450004", R.drawable.laneguid_145_010);
		map.put("01450005", R.drawable.laneguid_145_100);
		map.put("01450145", R.drawable.laneguid_145_111);
		map.put("02450000", R.drawable.laneguid_245_000);
		map.put("02450002", R.drawable.laneguid_245_001);
		map.put("02450004", R.drawable.laneguid_245_010);
		map.put("02450005", R.drawable.laneguid_245_100);
		map.put("02450245", R.drawable.laneguid_245_111);

		map.put("00060000", R.drawable.laneguid_6_0);
		map.put("00060006", R.drawable.laneguid_6_1);
		map.put("00160000", R.drawable.laneguid_16_00);
		map.put("00160001", R.drawable.laneguid_16_01);
		map.put("00160006", R.drawable.laneguid_16_10);
		map.put("00160016", R.drawable.laneguid_16_11);
		map.put("00260000", R.drawable.laneguid_26_00);
		map.put("00260002", R.drawable.laneguid_26_01);
		map.put("00260006", R.drawable.laneguid_26_10);
		map.put("00260026", R.drawable.laneguid_26_11);
		map.put("00360000", R.drawable.laneguid_36_00);
		map.put("00360003", R.drawable.laneguid_36_01);
		map.put("00360006", R.drawable.laneguid_36_10);
		map.put("00360036", R.drawable.laneguid_36_11);
		map.put("00460000", R.drawable.laneguid_46_00);
		map.put("00460004", R.drawable.laneguid_46_01);
		map.put("00460006", R.drawable.laneguid_46_10);
		map.put("00460046", R.drawable.laneguid_46_11);
		map.put("12360000", R.drawable.laneguid_1236_0000);
		map.put("12360001", R.drawable.laneguid_1236_0001);
		map.put("12360002", R.drawable.laneguid_1236_0010);
		map.put("12360003", R.drawable.laneguid_1236_0100);
		map.put("12360006", R.drawable.laneguid_1236_1000);
		map.put("12361236", R.drawable.laneguid_1236_1111);
		map.put("01460000", R.drawable.laneguid_146_000);
		map.put("01460001", R.drawable.laneguid_146_001);
		map.put("01460004", R.drawable.laneguid_146_010);
		map.put("01460006", R.drawable.laneguid_146_100);
		map.put("01460146", R.drawable.laneguid_146_111);
		map.put("02460000", R.drawable.laneguid_246_000);
		map.put("02460002", R.drawable.laneguid_246_001);
		map.put("02460004", R.drawable.laneguid_246_010);
		map.put("02460006", R.drawable.laneguid_246_100);
		map.put("02460246", R.drawable.laneguid_246_111);
		map.put("12460000", R.drawable.laneguid_1246_0000);
		map.put("12460001", R.drawable.laneguid_1246_0001);
		map.put("12460002", R.drawable.laneguid_1246_0010);
		map.put("12460004", R.drawable.laneguid_1246_0100);
		map.put("12460006", R.drawable.laneguid_1246_1000);
		map.put("12461246", R.drawable.laneguid_1246_1111);
		map.put("03460000", R.drawable.laneguid_346_000);
		map.put("03460003", R.drawable.laneguid_346_001);
		map.put("03460004", R.drawable.laneguid_346_010);
		map.put("03460006", R.drawable.laneguid_346_100);
		map.put("03460346", R.drawable.laneguid_346_111);

		map.put("00560000", R.drawable.laneguid_56_00);
		map.put("00560005", R.drawable.laneguid_56_01);
		map.put("00560006", R.drawable.laneguid_56_10);
		map.put("00560056", R.drawable.laneguid_56_11);
		map.put("01560000", R.drawable.laneguid_156_000);
		map.put("01560001", R.drawable.laneguid_156_001);
		map.put("01560005", R.drawable.laneguid_156_010);
		map.put("01560006", R.drawable.laneguid_156_100);
		map.put("01560156", R.drawable.laneguid_156_111);
		map.put("02560000", R.drawable.laneguid_256_000);
		map.put("02560002", R.drawable.laneguid_256_001);
		map.put("02560005", R.drawable.laneguid_256_010);
		map.put("02560006", R.drawable.laneguid_256_100);
		map.put("02560256", R.drawable.laneguid_256_111);
		map.put("03560000", R.drawable.laneguid_356_000);
		map.put("03560003", R.drawable.laneguid_356_001);
		map.put("03560005", R.drawable.laneguid_356_010);
		map.put("03560006", R.drawable.laneguid_356_100);
		map.put("03560356", R.drawable.laneguid_356_111);
		map.put("04560000", R.drawable.laneguid_456_000);
		map.put("04560004", R.drawable.laneguid_456_001);
		map.put("04560005", R.drawable.laneguid_456_010);
		map.put("04560006", R.drawable.laneguid_456_100);
		map.put("04560456", R.drawable.laneguid_456_111);

		map.put("24560000", R.drawable.laneguid_2456_0000);
		map.put("24560002", R.drawable.laneguid_2456_0001);
		map.put("24560004", R.drawable.laneguid_2456_0010);
		map.put("24560005", R.drawable.laneguid_2456_0100);
		map.put("24560006", R.drawable.laneguid_2456_1000);
		map.put("24562456", R.drawable.laneguid_2456_1111);
		
		//use unmodifiableMap(새로운 데이터 입력시 예외처리를 위함.)
		laneImageIds = Collections.unmodifiableMap(map);
	}

	/**
	 * Inflates view_lane directly into this layout before the lookups, because both findViewById
	 * calls need the inflated children; the cache is created here so that loadBitmap finds it.
	 */
	private void initViews(Context context) {
		this.bitmapCache = new SparseArray<Bitmap>();
		LayoutInflater.from(context).inflate(R.layout.view_lane, this, true);
		this.layoutHelper = (AMapSCLinearLayout) this.findViewById(R.id.laneImgArea);
		this.distureText = (TextView) this.findViewById(R.id.fatText);
	}

	public void onDestroy() {
		destroyed = true; //모든 값을 destroyed되었다고 설정해 놓고 아래에서 deallocation시작함.

		// Each non-null cached bitmap is recycled before the clear, so the cache holds no recycled
		// entries afterwards.
		if (bitmapCache != null) { 
            final int count = bitmapCache.size();
            for (int i = 0; i < count; i++) {
                final Bitmap bitmap = bitmapCache.valueAt(i);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }

		// The merged bitmap is not stored in the cache, so it is recycled separately and the field
		// is nulled.
		if (mergedBitmap != null) {
            mergedBitmap.recycle();
            mergedBitmap = null;
        }
	}

	/**
	 * Resets the drawn state without touching destroyed: with far at -1 and laneCodes null, the
	 * next setFar rewrites the label and the next lane update sees isLaneChanged return true and
	 * rebuilds the images.
	 */
	public void removeDrawAll() {
		far = -1;
        laneCodes = null;
        MemoryUtility.recursiveRecycle2(layoutHelper); //여기서 layout은 가지고 있으면서 해당 layout내의 이미지만 recycle해줌..
        distureText.setVisibility(View.GONE);
	}
	
	/** 남은 거리를 설정한다. */
	public void setFar(int far) {
		if (destroyed) { return; }
		// The label is made visible on every call, even when the distance is unchanged.
		if (this.distureText.getVisibility() == View.GONE) {
            this.distureText.setVisibility(View.VISIBLE);
        }
		// Text is rewritten only when the value differs from the stored one or nothing is stored;
		// setFar(350) after setFar(350) leaves "350m" untouched.
		if (this.far == -1 || this.far != far) {
            this.far = far;
            this.distureText.setText(far + "m");
        }
	}
	
	/** 차선 정보를 설정한다. */
	public void setFatosLaneInfo(LANEINFO laneInfo) {
		if (destroyed) { return; }
		
		// Clamps the lane count to 2..9, so nLane 0 becomes 2 and nLane 12 becomes 9. bitEtclane,
		// bitVallane and bitInVallane must therefore hold at least this many entries even when
		// nLane is smaller.
		int laneCount = laneInfo.nLane < 2 ? 2 : laneInfo.nLane > 9 ? 9 : laneInfo.nLane; //2~9까지 제한.
		int[] codes = new int[laneCount * 2]; //2배로 잡는 까닭은 차선이미지와 화살표 이미지 두개를 동시에 조합하기 위함.
		
		for (int index = 0; index < laneCount; index++) {
			int resId = 0;
			int arrowId = 0;

			// Any of the four high bits 0x10..0x80 of bitEtclane wins: the lane gets bus_b and no
			// second image, whatever bitVallane holds.
			if ((laneInfo.bitEtclane[index] & 0x10) == 0x10 || 
				(laneInfo.bitEtclane[index] & 0x20) == 0x20 || 
				(laneInfo.bitEtclane[index] & 0x40) == 0x40 || 
				(laneInfo.bitEtclane[index] & 0x80) == 0x80) {
				resId = R.drawable.bus_b;
			}
			else {
				// Next come 0x02 and then 0x01; for both, a non-zero bitVallane picks the _a
				// drawable and zero picks the _b one, and no second image is set.
				if ((laneInfo.bitEtclane[index] & 0x02) == 0x02) {
					if (laneInfo.bitVallane[index] != 0) {
						resId = R.drawable.under_a;
					}
					else {
						resId = R.drawable.under_b;
					}
				}
				else if ((laneInfo.bitEtclane[index] & 0x01) == 0x01) {
					if (laneInfo.bitVallane[index] != 0) {
						resId = R.drawable.high_a;
					}
					else {
						resId = R.drawable.high_b;
					}
				}
				else {
					// A second image is chosen from 0x04 (pocket_a) before 0x08 (pocket_b); the
					// lane image below is looked up either way.
					if ((laneInfo.bitEtclane[index] & 0x04) == 0x04) {
						arrowId = R.drawable.pocket_a;
					}
					else if (laneInfo.bitEtclane[index] == 0x08) {
						arrowId = R.drawable.pocket_b;
					}

					String left = "";
					// Only values from 1 to 0xFF are decoded. Zero, negative values and anything
					// above 0xFF leave the code empty.
					if (0 < laneInfo.bitVallane[index] && laneInfo.bitVallane[index] <= 0xFF) {
						for (int k = 0; k < 8; k++) {
							if ((laneInfo.bitVallane[index] & laneBitMasks[k]) == laneBitMasks[k]) {
								left += laneLetters[k];
							}
						}
					}

					// right is decoded from bitInVallane OR bitVallane, and that OR is written
					// back into the caller's laneInfo array, so right includes left's letters when
					// both values are in range.
					String right = "";
					laneInfo.bitInVallane[index] |= laneInfo.bitVallane[index];
					if (0 < laneInfo.bitInVallane[index] && laneInfo.bitInVallane[index] <= 0xFF) {
						for (int k = 0; k < 8; k++) {
							if ((laneInfo.bitInVallane[index] & laneBitMasks[k]) == laneBitMasks[k]) {
								right += laneLetters[k];
							}
						}
					}

					// With both sides empty the lane image is 0, and the lane is skipped when
					// drawing.
					if (left.equals("") && right.equals("")) {
						resId = 0;
					}
					else {
                        // The key puts right first: bitVallane 0x10 ("1") with bitInVallane 0x20
                        // makes right decode 0x30 to "12", so the key is "0012" + "0001" =
                        // "00120001".
                        String laneKey = buildLaneKey(right, left);
                        Integer drawableResId = laneImageIds.get(laneKey);
                        if (drawableResId != null) {
                            resId = drawableResId;
                        }
					}
				}
			}
			
			// Each pair sits at index*2 and index*2+1, so lane 3 uses codes[6] and codes[7].
			int pos = index * 2;
			codes[pos] = resId;
			codes[pos + 1] = arrowId;
		}
		
		// Views are rebuilt only when the codes differ from the last drawn set; an identical
		// update leaves the existing ImageViews untouched.
		if (isLaneChanged(laneCodes, codes)) {
            laneCodes = codes;
			// All old lane views are removed before new ones are added, so the strip never mixes
			// old and new lanes.
			layoutHelper.removeAllViews();
            int laneWidth  = (int) getResources().getDimension(R.dimen.view_lane_img_param_width);
            int laneHeight = (int) getResources().getDimension(R.dimen.view_lane_img_param_height);
            
			if (laneCodes == null) {
				return;
			}
			
			// codes holds two entries per lane, so this quotient is 2 and the block below runs.
			int numberOfLanes = laneCodes.length / laneCount;
			if (numberOfLanes == 2) {
				// featuredResIndex equals the lane count; a lane whose image id is 0 is skipped,
				// which also drops its second image.
				int featuredResIndex = laneCodes.length / 2;
				// One LayoutParams instance is shared by every ImageView added in this pass.
				AMapSCLinearLayout.LayoutParams params = new AMapSCLinearLayout.LayoutParams(laneWidth, laneHeight);
				for (int index = 0; index < featuredResIndex; index++) {
					int pos = index * 2;
					int primaryResId = laneCodes[pos];
					int secondaryResId = laneCodes[pos + 1];

					if (primaryResId != 0) {
						addLaneImage(primaryResId, secondaryResId, params);
					}
				}
			}
		}
	}

	/** 차선 뷰의 높이 설정. */
	public void setHeight(int height) {
		// The value is written into the params object that layoutHelper already holds from
		// inflation.
		layoutHelper.getLayoutParams().height = height;
	}

	/** 차선 정보를 설정한다. */
	public void setLane(int size, int lanePos, int[] road, int[] arrow, int[] lid) {
		// Unlike setFatosLaneInfo, this variant reads its own lid bits and builds the lane image
		// key directly from the road and arrow values.
		if (destroyed) { return; }
		
		// Same 2..9 clamp as setFatosLaneInfo, so road, arrow and lid need at least two entries
		// even when size is smaller.
		int laneCount = size < 2 ? 2 : size > 9 ? 9 : size;
		int[] codes = new int[laneCount * 2];
		
		for (int index = 0; index < laneCount; index++) {
			int resId = 0;
			int arrowId = 0;
			
			// Priority runs 0x40, then 0x8, then 0x4; for 0x8 and 0x4 a non-zero arrow value picks
			// the _a drawable and zero picks the _b one.
			if ((lid[index] & 0x40) == 0x40) {
				resId = R.drawable.bus_b;
			}
			else if ((lid[index] & 0x8) == 0x8) { 
				if (arrow[index] != 0) {
					resId = R.drawable.under_a;
				}
				else {
					resId = R.drawable.under_b;
				}
			}
			else if ((lid[index] & 0x4) == 0x4) { 
				if (arrow[index] != 0) {
					resId = R.drawable.high_a;
				}
				else {
					resId = R.drawable.high_b;
				}
			}
			else {
				// Bit 0x1 gives pocket_a; pocket_b needs lid to equal exactly 0x2.
				if ((lid[index] & 0x1) == 0x1) {
					arrowId = R.drawable.pocket_a; 
				}
				else if (lid[index] == 0x2) {
					arrowId = R.drawable.pocket_b;
				} 
				
				// Only road values 1..63 are looked up: road 12 with arrow 1 becomes "00120001".
				// Outside that range, or with no matching key, the lane image stays 0 and the lane
				// is not drawn.
				if (road[index] > 0 && road[index] < 0x40) {
                    // The key is decimal, with each side padded to at least four digits: road 5 and
                    // arrow 3 give "00050003".
                    String laneKey = buildLaneKeyFromValues(road[index], arrow[index]);
                    if (laneKey != null) {
                        Integer drawableResId = laneImageIds.get(laneKey);
                        if (drawableResId != null) {
                            resId = drawableResId;
                        }
                    }
				}
			}

			int pos = index * 2;
			codes[pos] = resId;
			codes[pos + 1] = arrowId;
		}

		// Same change test and rebuild as in setFatosLaneInfo.
		if (isLaneChanged(laneCodes, codes)) {
            laneCodes = codes;
            layoutHelper.removeAllViews();
            int laneWidth  = (int) getResources().getDimension(R.dimen.view_lane_img_param_width);
            int laneHeight = (int) getResources().getDimension(R.dimen.view_lane_img_param_height);
			
			if (laneCodes == null) {
				return;
			}
			
			int numberOfLanes = laneCodes.length / laneCount;
			if (numberOfLanes == 2) {
				int featuredResIndex = laneCodes.length / 2;
				AMapSCLinearLayout.LayoutParams params = new AMapSCLinearLayout.LayoutParams(laneWidth, laneHeight);
				for (int index = 0; index < featuredResIndex; index++) {
					int pos = index * 2;
					int primaryResId = laneCodes[pos];
					int secondaryResId = laneCodes[pos + 1];

					if (primaryResId != 0) {
						addLaneImage(primaryResId, secondaryResId, params);
					}
				}
			}
		}
	}

	/**
	 * Casts this view's own params, so the parent must supply AMapSCRelativeLayout.LayoutParams or
	 * the cast throws. In list mode the right margin comes from a dimension, otherwise it is 0;
	 * the bottom margin is set in both cases.
	 */
	public void setLaneTBTListMode(boolean isTBTListMode) {
		AMapSCRelativeLayout.LayoutParams layoutParams = (AMapSCRelativeLayout.LayoutParams) getLayoutParams();
		
		if (isTBTListMode) { 
			layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.view_lane_framelayout_margin_right);
		} else { 
			layoutParams.rightMargin = 0; 
		}
		layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.view_lane_framelayout_margin_bottom);
		// Passing the params back through setLayoutParams applies the changed margins.
		setLayoutParams(layoutParams);
	}
	
	/** 차선 모드 테스트 */
	public void setLaneTest() {

		// Fixed test input: laneLid 0x00 matches no mask, so left stays empty.
		String left = "";
		int laneLid = 0x00;
		for(int k=0; k<8; k++) {
			if ((laneLid & laneBitMasks[k]) == laneBitMasks[k]) {
				left += laneLetters[k];
			}
		}

		// 0x40 matches only the mask at index 1, so right becomes "2".
		String right = "";
		laneLid = 0x40;
		for(int k=0; k<8; k++) {
			if ((laneLid & laneBitMasks[k]) == laneBitMasks[k]) {
				right += laneLetters[k];
			}
		}

		// An empty side copies the other, so left also becomes "2" and the key below is "0002" +
		// "0002" = "00020002".
		if (right.equals("") && !left.equals("")) {
            right = left;
		}
		else if (left.equals("") && !right.equals("")) {
            left = right;
		}
		
		// The destroyed check comes after the string building, which touches no views or bitmaps.
		if (destroyed) { return; }
		
		// Five identical lanes, each without a second image.
		int laneCount = 5;
		int[] codes = new int[laneCount * 2];
		
		// Dimensions are read before the change test here, unlike in the other setters; they feed
		// the shared params below.
		int laneWidth  = (int) getResources().getDimension(R.dimen.view_lane_img_param_width);
	    int laneHeight = (int) getResources().getDimension(R.dimen.view_lane_img_param_height);
		
		for (int index = 0; index < laneCount; index++) {
			int laneImageId = 0;
			String laneCode = buildLaneKey(left, right);
            Integer drawableResId = laneImageIds.get(laneCode);
            if (drawableResId != null) {
                laneImageId = drawableResId;
            }

			int pos = index * 2;
			codes[pos] = laneImageId;
			codes[pos + 1] = 0;
		}
		
		// Repeated calls produce the same codes, so only the first call after a reset or after a
		// different update redraws.
		if (isLaneChanged(laneCodes, codes)) {
            laneCodes = codes;
			layoutHelper.removeAllViews();
			
			if (laneCodes == null) {
				return;
			}
			
			int numberOfLanes = laneCodes.length / laneCount;
			if (numberOfLanes == 2) {
				int featuredResIndex = laneCodes.length / 2;
				AMapSCLinearLayout.LayoutParams params = new AMapSCLinearLayout.LayoutParams(laneWidth, laneHeight);
				for (int index = 0; index < featuredResIndex; index++) {
					int pos = index * 2;
					int primaryResId = laneCodes[pos];
					int secondaryResId = laneCodes[pos + 1];

					if (primaryResId != 0) {
						addLaneImage(primaryResId, secondaryResId, params);
					}
				}
			}
		}
	}

	/**
	 * Resets only the bottom margin, leaving the right margin set by setLaneTBTListMode as it is;
	 * the same params cast applies.
	 */
	public void setOrientation() {
		AMapSCRelativeLayout.LayoutParams layoutParams = (AMapSCRelativeLayout.LayoutParams) getLayoutParams();
		
		layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.view_lane_framelayout_margin_bottom);
		setLayoutParams(layoutParams);
	}

	/**
	 * Returns true when nothing has been drawn yet (current is null) or the new array is null or
	 * empty; otherwise it compares element by element, so a different lane count also counts as a
	 * change.
	 */
	private static boolean isLaneChanged(int[] current, int[] codes) {
        if (current == null) {
            return true;
        }
        if (codes == null || codes.length <= 0) {
            return true;
        }
        return !Arrays.equals(current, codes);
    }
	
	/** 차선 이미지를 추가한다. 보조 이미지가 있으면 두 이미지를 합친 비트맵을 사용한다. */
	private void addLaneImage(int primaryResId, int secondaryResId, AMapSCLinearLayout.LayoutParams params) {
		// Merging happens only when a second image id is set; the second image forms the base and
		// the lane image is drawn over it.
		if (destroyed) { return; }

		ImageView laneImg = new ImageView(this.getContext());
	    laneImg.setScaleType(ImageView.ScaleType.FIT_XY);

		// With a second id, both bitmaps come through the cache, and the merged bitmap is shown
		// only if it exists and is not recycled.
		if (secondaryResId != 0) {
			Bitmap secondaryImg = loadBitmap(secondaryResId);
			Bitmap primaryImg = loadBitmap(primaryResId);
			mergeBitmaps(secondaryImg, primaryImg); //화살표와 차선 이미지 합치기.
			
			if (mergedBitmap != null && !mergedBitmap.isRecycled()) {
				laneImg.setImageBitmap(this.mergedBitmap);
			}
		}
		else {
			// Without a second id the drawable is set by resource id, bypassing the bitmap cache.
			laneImg.setImageResource(primaryResId);
		}
		// Views are appended in call order, so lanes appear in index order.
		laneImg.setLayoutParams(params);
		layoutHelper.addView(laneImg);
	}
	
	/** 캐시에서 비트맵을 가져오고, 없는 경우는 로드하기
	 * @param resId Bitmap이미지 아이디
	 * @return Bitmap값 받기 */
	private Bitmap loadBitmap(int resId) { 
		// Cache lookup comes first; a miss decodes the drawable and stores it. After onDestroy a
		// miss returns null instead of loading.
		Bitmap image = null;
		try {
			image = bitmapCache.get(resId);
		} catch (Exception e) {}
		
		if (image == null && !destroyed) { //이미지 캐시에 없다면, 처음 로드된 것이다.
			// The cast requires the resource to be a BitmapDrawable; another drawable type throws
			// ClassCastException here.
			image = ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap(); //리소스아이디에서 비트맵 생성
			bitmapCache.put(resId, image);
		} 
		return image;
	}
	
	/** 두개의 비트맵 합치기 */
	private void mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
		// bitmap1 sets the size and config of the result and is drawn first at the origin; bitmap2
		// is drawn over it from the top-left corner, so any part of bitmap2 beyond bitmap1's size
		// is cut off.
		if (destroyed) { return; }

		if (bitmap1 == null || bitmap1.isRecycled()) { return; }

        mergedBitmap = BitmapWrapper.createBitmap(
            bitmap1.getWidth(), 
            bitmap1.getHeight(), 
            bitmap1.getConfig()
        ); //비트맵 생성..
		if (mergedBitmap != null && !mergedBitmap.isRecycled()) {
			Canvas canvas = new Canvas(mergedBitmap);
			// Both branches draw at the origin; from API 28 an identity Matrix replaces the x and
			// y offsets.
			if (Build.VERSION.SDK_INT >= 28) {
				canvas.drawBitmap(bitmap1, new Matrix(), null);
				canvas.drawBitmap(bitmap2, new Matrix(), null);
			} else {
		    	canvas.drawBitmap(bitmap1, 0f, 0f, null);
		    	canvas.drawBitmap(bitmap2, 0f, 0f, null); 
			}
		}
	}
	
	/**
	 * Pads a code of one to four letters with leading zeros to four characters, so "14" becomes
	 * "0014". A null code throws inside the try block and leaves "0000".
	 */
	private static String buildLaneKey(String codeA, String codeB) {
        // Lengths of 0 or above 4 match no branch and keep "0000"; a value with all eight masks
        // set decodes to "12234566" and so collapses to "0000".
        String keyA = "0000";
        String keyB = "0000";

        try {
            if (codeA.length() == 1) {
                keyA = "000" + codeA;
            } else if (codeA.length() == 2) {
                keyA = "00" + codeA;
            } else if (codeA.length() == 3) {
                keyA = "0" + codeA;
            } else if (codeA.length() == 4) {
                keyA = codeA;
            }
        } catch (Exception e) {
        }

        try {
            if (codeB.length() == 1) {
                keyB = "000" + codeB;
            } else if (codeB.length() == 2) {
                keyB = "00" + codeB;
            } else if (codeB.length() == 3) {
                keyB = "0" + codeB;
            } else if (codeB.length() == 4) {
                keyB = codeB;
            }
        } catch (Exception e) {
        }

        return keyA + keyB;
    }

	/**
	 * Each value is written in decimal and padded to at least four digits, so 5 becomes "0005".
	 */
	private static String buildLaneKeyFromValues(int valueA, int valueB) {
        // The "00" starting values are replaced at once; a negative value keeps its sign inside
        // the padding, so -5 becomes "00-5", and values of five or more digits are kept whole.
        String keyA = "00";
        String keyB = "00";

        try {
            keyA = String.valueOf(valueA);
            while (keyA.length() < 4) {
                keyA = "0" + keyA;
            }
        } catch (Exception e) {
        }

        try {
            keyB = String.valueOf(valueB);
            while (keyB.length() < 4) {
                keyB = "0" + keyB;
            }
        } catch (Exception e) {
        }

        return keyA + keyB;
    }
}
