/*
 * Looks up app resources by name at run time through Resources.getIdentifier, using a package name
 * and Resources objects taken from DPayManager's two contexts. Each public lookup first asks the
 * Resources of DPayManager.getApplicationContext(). If that is absent or gives id 0, it asks the
 * Resources of DPayManager.appContext with the same name and type. The id methods return 0 when
 * neither source has the name. The value getters read from whichever Resources object produced the
 * id and return null, 0 or a marked name when nothing is found. With neither context set, every
 * lookup finds nothing.
 */
package com.norvania.dpaysdk.resource;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.norvania.dpaysdk.DPayManager;

public class ResourceUtil {

	/**
	 * 获取应用程序包名
	 *
	 * @return 应用程序的包名
	 */
	private static String getAppPackage(){
		// Prefers the application context's package name and falls back to appContext; with
		// neither set it returns an empty name.
		if (DPayManager.getApplicationContext() != null){
			return DPayManager.getApplicationContext().getPackageName();
		}
		else if (DPayManager.appContext != null){
			return DPayManager.appContext.getPackageName();
		}
		else{
			return "";
		}
	}

	/**
	 * 获取Application级别的资源文件内容
	 *
	 * @return 资源对象
	 */
	private static Resources getContextResources(){
		if(DPayManager.getApplicationContext() != null)
			return DPayManager.getApplicationContext().getResources();
		else
			return null;
	}

	/**
	 * 获取Activity级别的资源文件内容
	 *
	 * @return 资源对象
	 */
	private static Resources getActivityResources(){
		// Second source for every lookup, consulted only after the application-level Resources is
		// absent or returned 0.
		if(DPayManager.appContext != null)
			return DPayManager.appContext.getResources();
		else
			return null;
	}
	
	/**
	 * 从Resources文件中，获取Anim资源的ID
	 *
	 * @param resName 资源的名称
	 *
	 * @return 资源的ID值，0表示找不到该资源
	 */
	public static int getAnimId(String resName){
		// The package name from getAppPackage is used for both lookups, even when it came from a
		// different context than the Resources being asked.
		int itemId = 0;

		// 获取应用的包名
		String pkgName = getAppPackage();

		// 获取Application级别的Resources对象
		Resources res = getContextResources();
		if (res != null){
			itemId = res.getIdentifier(resName, "anim", pkgName);
		}
		// 0 means getIdentifier did not find the name. It is also the value left when the
		// application Resources was null, so both cases fall through to the second lookup.
		if (itemId == 0){
			// 获取Activity级别的Resources对象
			res = getActivityResources();
			if (res != null){
				itemId = res.getIdentifier(resName, "anim", pkgName);
			}
		}
		
		// 返回结果
		return itemId;
	}

	/**
	 * 从Resources文件中，获取Drawable资源的ID
	 *
	 * @param resName 资源的名称
	 *
	 * @return 资源的ID值，0表示找不到该资源
	 */
	public static int getDrawableId(String resName){
		// Same two-stage lookup as getAnimId with type drawable; returns 0 when neither source has
		// the name.
		int itemId = 0;

		// 获取应用的包名
		String pkgName = getAppPackage();

		// 获取Application级别的Resources对象
		Resources res = getContextResources();
		if (res != null){
			itemId = res.getIdentifier(resName, "drawable", pkgName);
		}
		if (itemId == 0){
			// 获取Activity级别的Resources对象
			res = getActivityResources();
			if (res != null){
				itemId = res.getIdentifier(resName, "drawable", pkgName);
			}
		}

		// 返回结果
		return itemId;
	}

	/**
	 * 从Resources文件中，获取Style资源的ID
	 *
	 * @param resName 资源的名称
	 * @return 资源的ID值，0表示找不到该资源
	 */
	public static int getStyleId(String resName){
		// Same two-stage lookup with type style, for ids passed to theme or dialog APIs that take
		// a style id.
		int itemId = 0;

		// 获取应用的包名
		String pkgName = getAppPackage();

		// 获取Application级别的Resources对象
		Resources res = getContextResources();
		if (res != null){
			itemId = res.getIdentifier(resName, "style", pkgName);
		}
		if (itemId == 0){
			// 获取Activity级别的Resources对象
			res = getActivityResources();
			if (res != null){
				itemId = res.getIdentifier(resName, "style", pkgName);
			}
		}

		// 返回结果
		return itemId;
	}

	/**
	 * 从Resources文件中，获取View资源的ID
	 *
	 * @param resName 资源的名称
	 * @return 资源的ID值，0表示找不到该资源
	 */
	public static int getViewId(String resName){
		// Type id resolves a view id declared in resources, which is distinct from the layout id
		// returned by getLayoutId.
		int itemId = 0;

		// 获取应用的包名
		String pkgName = getAppPackage();

		// 获取Application级别的Resources对象
        Resources res = getContextResources();
		if (res != null){
			itemId = res.getIdentifier(resName, "id", pkgName);
		}
		if (itemId == 0){
			// 获取Activity级别的Resources对象
			res = getActivityResources();
			if (res != null){
				itemId = res.getIdentifier(resName, "id", pkgName);
			}
		}
	
		// 返回结果
		return itemId;
	}

	/**
	 * 从Resources文件中，获取Layout资源的ID
	 *
	 * @param resName 资源的名称
	 *
	 * @return 资源的ID值，0表示找不到该资源
	 */
	public static int getLayoutId(String resName){
		// Same two-stage lookup with type layout, returning only the id; getLayoutParser below
		// opens the layout itself.
		int itemId = 0;

		// 获取应用的包名
		String pkgName = getAppPackage();

		// 获取Application级别的Resources对象
		Resources res = getContextResources();
		if (res != null){
			itemId = res.getIdentifier(resName, "layout", pkgName);
		}
		if (itemId == 0){
			// 获取Activity级别的Resources对象
			res = getActivityResources();
			if (res != null){
				itemId = res.getIdentifier(resName, "layout", pkgName);
			}
		}

		// 返回结果
		return itemId;
	}

	/**
	 * 获取Layout资料，并返回解释器对象
	 *
	 * @param resName 资源的名称
	 * @return Layout的解释器对象，找不到该资源时返回null
	 */
	public static XmlResourceParser getLayoutParser(String resName){
        // The parser is always opened from the Resources object that produced the id. In the else
        // branch res still holds the application Resources; in the fallback branch it holds the
        // appContext Resources.
        XmlResourceParser parser = null;
		int itemId = 0;

		// 获取应用的包名
		String pkgName = getAppPackage();

		// 获取Application级别的Resources对象
		Resources res = getContextResources();
		if (res != null){
			itemId = res.getIdentifier(resName, "layout", pkgName);
		}
		if (itemId == 0){
			// 获取Activity级别的Resources对象
			res = getActivityResources();
			if (res != null){
				itemId = res.getIdentifier(resName, "layout", pkgName);
			}

            // getLayout is called only with a nonzero id from the fallback lookup; otherwise the
            // method returns null.
            if(itemId != 0){
                //获取Parser
                parser = res.getLayout(itemId);
            }
		}
		else{
            //获取Parser
            parser = res.getLayout(itemId);
		}

		// 返回结果
		return parser;
	}

	/**
	 * 从Resources中，获Drawable对象
	 *
	 * @param resName 资源的名称
	 *
	 * @return 返回的资源对象，找不到该资源时返回null
	 */
	public static Drawable getDrawable(String resName){
		// Like getLayoutParser, the drawable is loaded from the same Resources object whose
		// getIdentifier returned the id.
		Drawable result = null;
		int itemId = 0;

		// 获取应用的包名
		String pkgName = getAppPackage();

		// 获取Application级别的Resources对象
		Resources res = getContextResources();
		if (res != null){
			itemId = res.getIdentifier(resName, "drawable", pkgName);
		}
		if (itemId == 0){
			// 获取Activity级别的Resources对象
			res = getActivityResources();
			if (res != null){
				itemId = res.getIdentifier(resName, "drawable", pkgName);
			}
            // A zero id from both sources leaves result null instead of calling getDrawable.
            if(itemId != 0){
                result = res.getDrawable(itemId);
            }
		}
		else{
            result = res.getDrawable(itemId);
		}

		// 返回结果
		return result;
	}

	/**
	 * 从Resources文件中，获取字符串
	 *
	 * @param resName 资源的名称
	 *
	 * @return 返回的字符串，如果找不到，则返回：!!资源名称!!
	 */
	public static String getString(String resName){
		// Unlike the other getters, a missing string never yields null: the fallback branch builds
		// a visible placeholder instead.
		String result = null;
		int itemId = 0;

		// 获取应用的包名
		String pkgName = getAppPackage();
		
		// 获取Application级别的Resources对象
        Resources res = getContextResources();
		if (res != null){
			itemId = res.getIdentifier(resName, "string", pkgName);
		}
		if (itemId == 0){
			// 获取Activiy级别的Resources对象
			res = getActivityResources();
			if (res != null){
				itemId = res.getIdentifier(resName, "string", pkgName);
			}
            if(itemId == 0){
                // Wraps the missing name in double exclamation marks. For example, resName
                // "pay_title" gives "!!pay_title!!".
                result = "!!" + resName + "!!";
            }
            else{
                result = res.getString(itemId);
            }
		}
		else{
            result = res.getString(itemId);
		}
	
		// 返回结果
		return result;
	}

	/**
	 * 从Resources文件中，获取颜色值
	 *
	 * @param resName 资源的名称
	 *
	 * @return 返回的颜色值，找不到该资源时返回0
	 */
	public static int getColor(String resName){
		// The fallback path returns 0 when neither source has the name.
		int result = 0;
		int itemId = 0;

		// 获取应用的包名
		String pkgName = getAppPackage();

		// 获取Application级别的Resources对象
		Resources res = getContextResources();
		if (res != null){
			itemId = res.getIdentifier(resName, "color", pkgName);
		}
		if (itemId == 0){
			// 获取Activity级别的Resources对象
			res = getActivityResources();
			if (res != null){
				itemId = res.getIdentifier(resName, "color", pkgName);
			}
            if(itemId == 0){
                // 0 is also the int value of fully transparent black, so a caller cannot tell a
                // missing color from that color.
                result = 0;
            }
            else{
                result = res.getColor(itemId);
            }
		}
		else{
            // The id came from the application Resources, so the color is read from that same
            // object.
            result = res.getColor(itemId);
		}

		// 返回结果
		return result;
	}
}
