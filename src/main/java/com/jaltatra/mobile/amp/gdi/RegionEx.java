package com.jaltatra.mobile.amp.gdi;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * A Region used to model a complex region like PB.
 */
public final class RegionEx
{
    /**
     * Region type codes, as getType returns them.
     */
    static final int ERROR = 0 , 
                     NULLREGION = 1,
                     SIMPLEREGION = 2,
                     COMPLEXREGION = 3;
    
    /**
     * Combine modes for op. RGN_COPY has no case there and yields ERROR.
     */
    static final int RGN_AND = 1,
      		         RGN_OR = 2,
      		         RGN_XOR = 3,
      		         RGN_DIFF = 4,
      		         RGN_COPY = 5;
    
    // Reference Direction.
    private static final int eTDTop = 0,
                             eTDBottom = 1,
                             eTDLeft = 2,
                             eTDRight = 3;
    
    /**
     * mRgn and mPath are two forms of one shape, each built lazily from the other. mClipRect is
     * the bounding box, and it also clips the path when the region is built from it.
     */
    private Region mRgn = null;
    
    private Path mPath = null;
    
    private Rect mClipRect = null;
    
    RegionEx()
    {
    }
    
    /**
     * Deep copy, so later changes to either object do not reach the other.
     */
    RegionEx( RegionEx src )
    {
        this.clone( src );
    }
    
    /**
     * Get the width of the region.
     */
    int getWidth()
    {
        // mClipRect stays null until a create method, getBox or op has run.
        return this.mClipRect.width();
    }
    
    /**
     * Get the height of the region.
     */
    int getHeight()
    {
        return this.mClipRect.height();
    }
    
    /**
     * Clone operation.
     * @param src source RegionEx object.
     */
    void clone( RegionEx src )
    {
        // Copying onto itself is skipped, and a null source leaves this object unchanged.
        if( src == null || src == this )
            return;
        
        if( src.mRgn != null )
        {
            mRgn = new Region( src.mRgn );
        }
        else
        {
            mRgn = null;
        }
        
        if( src.mPath != null )
        {
            mPath = new Path( src.mPath );
        }
        else
        {
            mPath = null;
        }
        
        if( src.mClipRect != null )
        {
            mClipRect = new Rect( src.mClipRect );
        }
        else
        {
            mClipRect = null;
        }
       
    }
    
    /**
     * Update the Clip Rect with the parameters which must be ordered.
     * @param l  Left.
     * @param t  Top.
     * @param r  Right.
     * @param b  Bottom.
     */
    private void updateClipRect( float l, float t, float r, float b )
    {
        // Left and top are truncated while right and bottom are rounded, so (2.6, 3.2, 10.4, 20.5)
        // gives Rect(2, 3, 10, 21).
        mClipRect = new Rect((int)l, (int)t, Math.round(r), Math.round(b) );
    }
    
    /**
     * Get the type of region. 
     * @return Type(ERROR, NULLREGION, SIMPLEREGION, COMPLEXREGION).
     */
    int getType()
    {
        // The region is checked before the path, and with neither set the result is ERROR (0). An
        // empty shape is NULLREGION (1). A non-empty path is always COMPLEXREGION (3), even when
        // it is rectangular.
        int iRet = NULLREGION;
        
        if( mRgn != null )
        {
            if( mRgn.isEmpty() )
                return iRet;
            else if( mRgn.isRect() )
            {
                iRet = SIMPLEREGION;
            }
            else
            {
                iRet = COMPLEXREGION;
            }
        }
        else if( mPath != null )
        {
            if( mPath.isEmpty() )
                return iRet;
            else
            {
                iRet = COMPLEXREGION;
            }
        }
        else
        {
            iRet = ERROR;
        }
        
        // Get the complex or error flag from above.
        return iRet;
    }
    
    /**
     * Create a elliptic region with the rect of (l,t,r,b).
     * @param l  Left of the elliptic rect to constraint.
     * @param t  Top of the elliptic rect to constraint.
     * @param r  Right of the elliptic rect to constraint.
     * @param b  Bottom of the elliptic rect to constraint.
     */
    void createElliptic(float l, float t, float r, float b)
    {
        mPath = new Path();
        mRgn = null;
        
        RectF rc = new RectF( l, t, r, b );
        
        mPath.addOval(rc, Path.Direction.CW);
        
        this.updateClipRect( l, t, r, b );
    }
    
    /**
     * Create a polygon region with point array(Pts).
     * @param Pts  Point Array.
     * @param bIsAlternate alternate flag, true means alternate, false means winding.
     */
    void createPolygon( float[] Pts, boolean bIsAlternate )
    {
        mPath = new Path();
        mRgn = null;
        
        // Pts holds x,y pairs and needs an even length of at least two, or indexing runs past the
        // end. The bounds start at the first vertex and widen over the rest.
        float R = Pts[0];
        float L = Pts[0];
        float B = Pts[1];
        float T = Pts[1];
        
        mPath.setFillType( bIsAlternate ? Path.FillType.EVEN_ODD : Path.FillType.WINDING );
        
        mPath.moveTo(L, T);
        
        for( int i = 2; i < Pts.length; i += 2 )
        {
            float x = Pts[i];
            float y = Pts[i+1];
            mPath.lineTo(x,y);
            
            if( L > x ) 
                L = x;
            if( R < x )
                R = x;
            if( T > y )
                T = y;
            if( B < y )
                B = y; 
        }
        
        // Closing adds the edge from the last vertex back to the first.
        mPath.close();
        
        this.updateClipRect(L, T, R, B);
    }
    
    /**
     * Create a rect region with given rectangles. 
     * @param left   Left of the rectangle.
     * @param top    Top of the rectangle. 
     * @param right  Right of the rectangle.
     * @param bottom Bottom of the rectangle.
     */
    void createRect( int left, int top, int right, int bottom )
    {
        mClipRect = new Rect( left, top, right ,bottom);
        mRgn = new Region( left, top, right, bottom );
        mPath = null;
    }
    
    /**
     * Create a complex region with given rectangles.
     * @param l  Left of the round rect.
     * @param t  Top of the round rect.
     * @param r  Right of the round rect.
     * @param b Bottom of the round rect.
     * @param widthEllipse  horizontal-radius of oval.
     * @param heightEllipse vertical-radius of oval.
     */
    void createRoundRect( float l, float t, float r, float b, 
                          float widthEllipse, float heightEllipse )
    {
        mPath = new Path();
        mRgn = null;
        
        RectF rc = new RectF( l, t, r, b );
        
        mPath.addRoundRect(rc, widthEllipse, heightEllipse, Path.Direction.CW);
        
        this.updateClipRect(l, t, r, b);
    }
    
    /**
     * Create a tip-like region.
     * @param w Width of the tip. 
     * @param h Height of the tip.
     * @param iDirect Direct of the Tip.
     * @param tiph    tiph delta value of y.
     * @param tipw    tipw delta value of x.
     * @param dim     size of the rounded corners.
     */
    void createTrackHint( float w, float h, int iDirect, 
                          float tiph, float tipw, float dim )
    {
        // Each corner arc is drawn in this dim-by-dim square, so the corner radius is dim/2. The
        // tip takes a strip tiph deep on one side, and the body fills the rest of (0,0,w,h).
        RectF rc = new RectF( 0, 0, dim, dim );
        
        mPath = new Path();
        mRgn = null;
        
        // Create the tip first.
        switch( iDirect )
        {
            // Top direct, tip on the bottom.
            case eTDTop:
                
	            // arcTo joins the previous point to each arc start with a straight line, so the
	            // tip plus four corner arcs form the outline with straight sides. Angles run
	            // clockwise from the positive x axis.
	            mPath.moveTo( (w+tipw)/2, h-tiph );
	            mPath.lineTo( w/2,   h );
	            mPath.lineTo( (w-tipw)/2, h-tiph );
	            
	            rc.offsetTo( 0,  h - dim - tiph );
	            mPath.arcTo( rc, 90f, 90f );
	            
	            rc.offsetTo( 0,  0 );
	            mPath.arcTo( rc, 180f, 90 );
	           
	            rc.offsetTo( w-dim,  0 );
	            mPath.arcTo( rc, 270, 90 );
	           
	            rc.offsetTo( w-dim,  h - dim - tiph );
	            mPath.arcTo( rc, 0, 90 );
	            
	            break;
    
	        // Bottom direct, tip on the top.
            case eTDBottom:
            
                mPath.moveTo( (w-tipw)/2,     tiph );
                mPath.lineTo( w/2,   0 );
                mPath.lineTo( (w+tipw)/2,     tiph );
                
                rc.offsetTo( w - dim,  tiph );
                mPath.arcTo( rc, 270f, 90f );
           
                rc.offsetTo( w - dim, h-dim);
                mPath.arcTo( rc, 0f, 90f );
               
                rc.offsetTo( 0,  h-dim );
                mPath.arcTo( rc, 90, 90 );
               
                rc.offsetTo( 0, tiph );
                mPath.arcTo( rc, 180, 90 );
                
	            break;
            
            // Left direct, tip on the right.
            case eTDLeft:
	            
                mPath.moveTo( w-tiph,     (h - tipw)/2 );
                mPath.lineTo( w,  h/2   );
                mPath.lineTo( w-tiph,     (h + tipw)/2 );
                
	            rc.offsetTo( w - dim - tiph,  h - dim);
	            mPath.arcTo( rc, 0f, 90f );
	           
	            rc.offsetTo( 0,  h-dim );
	            mPath.arcTo( rc, 90, 90 );
	           
	            rc.offsetTo( 0,  0 );
	            mPath.arcTo( rc, 180, 90 );
	           
	            rc.offsetTo( w - dim - tiph, 0 );
	            mPath.arcTo( rc, 270, 90 );
	            
	            break;
            
            // Right direct, tip on the left.
            case eTDRight:
                
                mPath.moveTo( tiph, (h + tipw)/2 );
                mPath.lineTo( 0,    h/2 );
                mPath.lineTo( tiph, (h - tipw)/2 );
                
                rc.offsetTo( tiph,    0 );
                mPath.arcTo( rc, 180f, 90f );
               
                rc.offsetTo( w - dim,  0 );
                mPath.arcTo( rc, 270, 90 );
               
                rc.offsetTo( w - dim, h-dim );
                mPath.arcTo( rc, 0, 90 );
               
                rc.offsetTo( tiph,  h-dim );
                mPath.arcTo( rc, 90, 90 );
	    
                break;
                
            // Any other iDirect leaves the path without tip or corners, yet the clip rect is still
            // set to (0,0,w,h).
            default:
                break;
        }
        
        // Close the outline.
        mPath.close();
        
        // Update the clip rect.
        this.updateClipRect(0f, 0f, w, h);
    }
    
    /**
     * create a half round rect with the top corner radius (topCorner)
     * and the bottom corner radius (bottomCorner).
     * @param w         Width of the half rect.
     * @param h         Height of the half rect.
     * @param topCorner    Radius of the top corners.
     * @param bottomCorner Radius of the bottom corners.
     */
    void createHalfRoundRect( float w, float h, float topCorner, float bottomCorner )
    {
        mPath = new Path();
        mRgn = null;
        
        RectF rc = new RectF( 0, 0, w, h );
        
        // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left. So topCorner
        // shapes both top corners and bottomCorner both bottom ones.
        float[] radii = new float[]
        {
            topCorner, topCorner,
            topCorner, topCorner,
            bottomCorner, bottomCorner,        
            bottomCorner, bottomCorner
        };
        
        mPath.addRoundRect(rc, radii, Path.Direction.CW);

        this.updateClipRect( 0f, 0f, w, h );
    }

    /**
     * Get the path of the region, if path==null && bCreate==true,
     * create the path of region use the region object.
     */
    public Path getPath(boolean bCreate)
    {
        // The outline built from the region is cached in mPath. From then on, clipCanvas uses this
        // path instead of the region.
        if( mPath == null && bCreate && mRgn != null )
        {
            mPath = new Path();
            mPath.setFillType(Path.FillType.WINDING);
            mRgn.getBoundaryPath( mPath );
        }
        
        return mPath;
    }
    
    /**
     * Get the region object, if region==null && bCreate==true,
     * create the region object use path.
     */
    public Region getRegion(boolean bCreate)
    {
        if( mRgn == null && bCreate && mPath != null )
        {
            mRgn = new Region();
            // The path is rasterized only within mClipRect, and anything outside the box is
            // dropped. Every path builder sets mClipRect, so it is not null here.
            mRgn.setPath( mPath, new Region( mClipRect ) );
        }
        
        return mRgn;
    }
    
    /**
     * Judge whether the point of ( X, Y ) is in the region.
     * @param X X.
     * @param Y Y.
     * @return true means in the region, else not in.
     */
    boolean contains( int X, int Y )
    {
        // The bounding-box test comes first, so points outside it never force the region to be
        // built.
        return mClipRect.contains(X, Y) ? 
                   getRegion(true).contains(X, Y) : false;
    }
    
    /**
     * Judge whether the entire Rect( specified by a given Rect )
     * is inside the region.
     * @param r Rect.
     * @return true means fully contained, false else.
     */
    boolean contains( Rect r )
    {
        // quickContains is true only when the region is a single rectangle containing r. A complex
        // region therefore reports false even for a rect inside it.
        return mClipRect.contains(r) ? getRegion(true).quickContains(r) 
                                                        : false;
    }
    
    /**
     * Offset the region.
     * @param offsetX Offsize on the X coord.
     * @param offsetY Offsize on the Y coord.
     * @return type of the region.
     */
    int offset(int offsetX, int offsetY) 
    {
        // All three forms move together, so the cached region, path and box stay aligned.
        if( mRgn != null )
            mRgn.translate(offsetX, offsetY);
        if( mPath != null )
            mPath.offset(offsetX, offsetY);
        if( mClipRect != null )
            mClipRect.offset(offsetX, offsetY);
        
        return getType();
    }
    
    /**
     * Get the box of the region, store the box object
     * into the parameter of rect.
     * @param rect Box Object you want get.
     * @return type of the region.
     */
    int getBox( float[] rect )
    {
        // Without a box, mRgn must be set. Its bounds are kept as the box from then on.
        if( mClipRect == null )
        {
            mClipRect = mRgn.getBounds();
        }

        rect[0] = mClipRect.left;
        rect[1] = mClipRect.top;
        rect[2] = mClipRect.right;
        rect[3] = mClipRect.bottom;
        
        return getType();
    }
    
    /**
     * Change the clip region of the Canvas to the current region.
     * @param canvas Ready to changed canvas.
     */
    void clipCanvas( Canvas canvas )
    {
        // The path is preferred because it keeps curved edges. REPLACE discards the canvas's
        // previous clip.
        if( mPath != null )
            canvas.clipPath(mPath, Region.Op.REPLACE);
        else if( mRgn != null )
            canvas.clipRegion(mRgn, Region.Op.REPLACE);
    }
    
    /**
     * Combine the two source region s1 and s2 to the region which
     * current object represents with a certain combine mode.
     * @param s1 First source region.
     * @param s2 Second source region.
     * @param combineMode Combine mode.
     * @return Type of current region.
     */
    int op( RegionEx s1 , RegionEx s2, int combineMode )
    {
        // Build the region object from the path, or create it, if it does not exist yet.
        if( getRegion( true ) == null )
            mRgn = new Region();
        
        // Clear out the path object.
        mPath = null;
        
        // The path was dropped above, so getType, clipCanvas and getPath follow the combined
        // region. A source without a region gets one built from its path.
        switch( combineMode )
        {
            // And.
            case RGN_AND:
                mRgn.op( s1.getRegion( true ), s2.getRegion( true ), Region.Op.INTERSECT );
                break;
                
            // OR.
            case RGN_OR:
                mRgn.op( s1.getRegion( true ), s2.getRegion( true ), Region.Op.UNION );
                break;
                
            case RGN_XOR:
                mRgn.op( s1.getRegion( true ), s2.getRegion( true ), Region.Op.XOR );
                break;
                
            case RGN_DIFF:
                mRgn.op( s1.getRegion( true ), s2.getRegion( true ), Region.Op.DIFFERENCE );
                break;
            
            default:
                // RGN_COPY and unknown modes return ERROR after the path has already been cleared.
                return ERROR;
        }
        
        // The box is recomputed from the result. For example, the union of (0,0,10,10) and
        // (20,0,30,10) gives (0,0,30,10).
        mClipRect = mRgn.getBounds();
        
        return getType();
    }
}
