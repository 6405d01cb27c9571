/*
 * Rounded, coloured button built on a RelativeLayout that adds an icon ImageView and a title
 * TextView as children on its first draw, sizing both from its own height unless sizes were given.
 * Settings come from the iconedButton XML attributes or from the setters. The setters only store
 * values, so they count only if called before the first onDraw, and radius and background colour
 * are used only by the drawables built in init during construction. A touch listener swaps an
 * opaque and a translucent copy of the background on press and release.
 */
package hu.ralsaza.besttaxi.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.ralsaza.besttaxi.R;
import hu.ralsaza.besttaxi.util.C;

public class IconedButton extends RelativeLayout {

	/**
	 * Both are filled in by the constructors and changed later in onDraw, addTitle and addIcon, so
	 * they must exist before the first draw.
	 */
	private RelativeLayout.LayoutParams titleLayoutParams;
	private RelativeLayout.LayoutParams iconLayoutParams;
	/**
	 * Same colour and radius; they differ only in alpha, 180 when pressed and 255 otherwise.
	 */
	private GradientDrawable bgPressed;
	private GradientDrawable bgNotPressed;
	private Context context;
	private ImageView image;
	private String text;
	private Drawable icon;
	private int radius = 1;
	private int backgroundColor = Color.LTGRAY;
	private int textColor = Color.BLACK;
	private float textRatio = 0.80f;
	/**
	 * For textSize and the three icon sizes, -1 means not set; the add methods then derive a size
	 * from the button height.
	 */
	private int textSize = -1;
	private int iconWidth = -1;
	private int iconHeight = -1;
	private int iconSize = -1;
	private IconPosition iconPosition=IconPosition.LEFT;

	/**
	 * Guards onDraw so the children are built and added only once.
	 */
	private boolean firstTime = true;

	/**
	 * Filled by addIcon, each the pixel value of 5 dp.
	 */
	int iconMarginTop;
	int iconMarginBottom;
	int icomMarginLeft;
	int iconMarginRight;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextRatio() {
		return textRatio;
	}

	public void setTextRatio(float textRatio) {
		this.textRatio = textRatio;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public IconPosition getIconPosition() {
		return iconPosition;
	}

	public void setIconPosition(IconPosition iconPosition) {
		this.iconPosition = iconPosition;
	}

	public int getIconSize() {
		return iconSize;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public IconedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// A ViewGroup skips onDraw by default; this is needed because the children are created in
		// onDraw.
		setWillNotDraw(false);
		init(attrs);

	}

	public IconedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWillNotDraw(false);
		init(attrs);
	}

	/**
	 * Built from code, this constructor reads no attributes and installs no touch listener, so the
	 * press effect is missing; the child params start as WRAP_CONTENT.
	 */
	public IconedButton(Context context) {
		super(context);
		this.context = context;
		setWillNotDraw(false);
		titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		init();
	}

	/**
	 * Runs after addIcon on the first draw, when getHeight is known and titleLayoutParams already
	 * holds the canvas size, so the title covers the whole button and gravity places its text.
	 */
	private void addTitle() {
		TextView textView = new TextView(context);
		textView.setText(text);
		switch (iconPosition) {
		case BOTTOM:
			textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			// Example: height 100 px gives 40 px, converted to sp below; LEFT and RIGHT use 0.8
			// for 80 px.
			if(textSize == -1) {
				textSize=(int) (getHeight()*0.4);
			}
			break;
		case LEFT:
			textView.setGravity(Gravity.CENTER);
			if(textSize == -1) {
				textSize=(int) (getHeight()*0.8);
			}
			// addIcon has already set iconSize for LEFT, so the title starts past the icon.
			titleLayoutParams.setMargins(iconSize, 0, 0, 0);
			break;
		case RIGHT:
			textView.setGravity(Gravity.CENTER);
			if(textSize == -1) {
				textSize=(int) (getHeight()*0.8);
			}
			break;
		case TOP:
			textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			if(textSize == -1) {
				textSize=(int) (getHeight()*0.4);
			}
			break;

		default:
			break;
		}		
		textView.setTextColor(textColor);
		if(textSize != -1) {
			// setTextSize with a plain float takes sp, hence the conversion from the pixel size.
			textView.setTextSize(C.pixelsToSp(context, textSize));
		}else{
			textView.setTextSize(C.pixelsToSp(context, textRatio)*getHeight());
		}

		textView.setLayoutParams(titleLayoutParams);
		addView(textView);
	}

	/**
	 * Runs only when an icon drawable is set, and before addTitle, because the LEFT case stores
	 * iconSize for the title margin.
	 */
	private void addIcon() {
		image = new ImageView(context);
		image.setBackgroundDrawable(icon);
		iconMarginTop = C.convertDpToPixel(5, context);
		iconMarginBottom = C.convertDpToPixel(5, context);
		icomMarginLeft = C.convertDpToPixel(5, context);
		iconMarginRight = C.convertDpToPixel(5, context);
		iconLayoutParams.setMargins(icomMarginLeft, iconMarginBottom,
				iconMarginRight, iconMarginBottom);

		// iconSize, when given, overrides separate width and height.
		if(iconSize != -1) {
			iconHeight=iconSize;
			iconWidth=iconSize;
		}

		if(iconHeight != -1) {
			iconLayoutParams.height=iconHeight;
		}
		if(iconWidth != -1) {
			iconLayoutParams.width=iconWidth;
		}
		if(iconWidth != -1) {
			iconLayoutParams.width=iconWidth;
		}
		// Only when no size was given, the icon takes 80 % of the height left after margins for
		// LEFT and RIGHT and 40 % for TOP and BOTTOM. Example: a 110 px button with 5 px margins
		// leaves 100, giving 80 px or 40 px.
		if(iconWidth == -1 && iconHeight == -1) {
			final int availavleHeight=getHeight() - iconMarginTop- iconMarginBottom;
			iconLayoutParams.width=(int) (availavleHeight*0.80);
			iconLayoutParams.height=(int) (availavleHeight*0.80);
			
			switch (iconPosition) {
			case BOTTOM:
				iconLayoutParams.width=(int) (availavleHeight*0.40);
				iconLayoutParams.height=(int) (availavleHeight*0.40);
				break;
			case LEFT:
				iconLayoutParams.width=(int) (availavleHeight*0.80);
				iconLayoutParams.height=(int) (availavleHeight*0.80);
				break;
			case RIGHT:
				iconLayoutParams.width=(int) (availavleHeight*0.80);
				iconLayoutParams.height=(int) (availavleHeight*0.80);
				break;
			case TOP:
				iconLayoutParams.width=(int) (availavleHeight*0.40);
				iconLayoutParams.height=(int) (availavleHeight*0.40);
				break;
			
			default:
				break;
			}
		}
		// For LEFT and RIGHT the size set above is replaced by the full available height, so the
		// icon is square and fills the height between margins.
		switch (iconPosition) {
		case BOTTOM:			
			iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			break;
		case LEFT:
			// Stored back into the field so addTitle can offset the title by it.
			iconSize = (getHeight() - iconMarginTop- iconMarginBottom);
			iconLayoutParams.height=iconSize;
			iconLayoutParams.width=iconSize;
			iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			break;
		case RIGHT:
			iconSize = (getHeight() - iconMarginTop- iconMarginBottom);
			iconLayoutParams.height=iconSize;
			iconLayoutParams.width=iconSize;
			iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			break;
		case TOP:
			iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					RelativeLayout.TRUE);
			break;
		

		default:
			break;
		}
		image.setLayoutParams(iconLayoutParams);
		addView(image);
	}

	/**
	 * Only called when radius is above zero, so a button with radius 0 has no background of its
	 * own until the first touch sets one.
	 */
	private void addRoundedEdges() {
		setBackgroundDrawable(bgNotPressed);
	}

	/**
	 * Reads each attribute present in XML into its field, keeping the field default for absent
	 * ones, then builds the child params, the touch listener and the background drawables in that
	 * order.
	 */
	@SuppressWarnings("deprecation")
	private void init(AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.iconedButton);

		for (int i = 0; i < array.getIndexCount(); i++) {
			int index = array.getIndex(i);
			switch (index) {
			case R.styleable.iconedButton_text:
				text = array.getString(index);
				break;
			case R.styleable.iconedButton_radius:
				radius = array.getDimensionPixelSize(index, radius);
				break;
			case R.styleable.iconedButton_textRatio:
				textRatio = array.getFloat(index, textRatio);
				break;
			case R.styleable.iconedButton_textSize:
				textSize = array.getDimensionPixelSize(index, textSize);
				break;
			case R.styleable.iconedButton_iconWidth:
				iconWidth = array.getDimensionPixelSize(index, iconWidth);
				break;
			case R.styleable.iconedButton_iconHeight:
				iconHeight = array.getDimensionPixelSize(index, iconHeight);
				break;
			case R.styleable.iconedButton_iconSize:
				iconSize = array.getDimensionPixelSize(index, iconSize);
				break;
			case R.styleable.iconedButton_iconPosition:
				// Matches the exact enum names; any other string leaves the position unchanged.
				final String pos = array.getString(index);
				if (IconPosition.LEFT.toString().equals(pos)) {
					this.iconPosition = IconPosition.LEFT;
				}
				if (IconPosition.RIGHT.toString().equals(pos)) {
					this.iconPosition = IconPosition.RIGHT;
				}
				if (IconPosition.BOTTOM.toString().equals(pos)) {
					this.iconPosition = IconPosition.BOTTOM;
				}
				if (IconPosition.TOP.toString().equals(pos)) {
					this.iconPosition = IconPosition.TOP;
				}
				break;
			case R.styleable.iconedButton_backgroundColor:
				backgroundColor = array.getColor(index,
						R.color.abs__bright_foreground_holo_light);
				break;
			case R.styleable.iconedButton_textColor:
				textColor = array.getColor(index, backgroundColor);
				break;
			case R.styleable.iconedButton_icon:
				icon = array.getDrawable(index);
				break;
			default:
				break;
			}
		}
		array.recycle();
		// Both param objects read only the layout sizes from the same XML, so children start with the
		// button's own layout sizes but not its margins or rules.
		titleLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(context, attrs));
		iconLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(context, attrs));
		// Swaps the background on press and on release, outside touch or cancel.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					((IconedButton) v).fadeOut();
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					((IconedButton) v).fadeIn();
					break;
				}
				// Returning false leaves the event to the view's own touch handling.
				return false;
			}
		});
		// Runs last so the drawables use the radius and colour just read from XML.
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		bgNotPressed = new GradientDrawable();
		bgNotPressed.setCornerRadius(radius);
		bgNotPressed.setColor(backgroundColor);
		bgNotPressed.setAlpha(255);

		bgPressed = new GradientDrawable();
		bgPressed.setCornerRadius(radius);
		bgPressed.setColor(backgroundColor);
		bgPressed.setAlpha(180);
	}

	@SuppressWarnings("deprecation")
	private void fadeIn() {
		setBackgroundDrawable(bgNotPressed);
	}

	@SuppressWarnings("deprecation")
	private void fadeOut() {
		setBackgroundDrawable(bgPressed);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		titleLayoutParams.width=canvas.getWidth();
		titleLayoutParams.height=canvas.getHeight();
		if (firstTime) {
			firstTime = false;
			super.onDraw(canvas);
			if (icon != null) {
				addIcon();
			}
			addTitle();
			if (radius > 0) {
				addRoundedEdges();
			}

		}
	}
}
