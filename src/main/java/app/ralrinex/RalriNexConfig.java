/*
 * Holds the settings for a cross-promotion dialog as an immutable object that only the nested
 * Builder can create. The Builder takes the icon URL, title and redirect URL up front, collects
 * the other values through chained setters, and hands itself to the private constructor, which
 * copies each field once. build() then checks eight text fields and throws
 * IllegalArgumentException at the first one that is null or empty. The target package, showAlways
 * and showEvery are never checked; they default to "", false and 1.
 */
package app.ralrinex;

/**
 * Configuration class for cross ad dialog
 *
 */
public class RalriNexConfig
{
	private final String iconUrl;
	private final String mainImageUrl;
	private final String title;
	private final String description;
	private final String redirectUrl;

	private final String targetPackage;

	private final String ctaText;
	private final String cancelText;
	private final String dontShowText;

	private final boolean showAlways;
	private final int showEvery;

	private RalriNexConfig(final Builder builder)
	{
		this.iconUrl = builder.iconUrl;
		this.mainImageUrl = builder.mainImageUrl;
		this.title = builder.title;
		this.description = builder.description;
		this.redirectUrl = builder.redirectUrl;

		this.targetPackage = builder.targetPackage;

		this.ctaText = builder.ctaText;
		this.cancelText = builder.cancelText;
		this.dontShowText = builder.dontShowText;

		this.showAlways = builder.showAlways;
		this.showEvery = builder.showEvery;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public String getMainImageUrl()
	{
		return mainImageUrl;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getRedirectUrl()
	{
		return redirectUrl;
	}

	public String getTargetPackage()
	{
		return targetPackage;
	}

	public String getCtaText()
	{
		return ctaText;
	}

	public String getCancelText()
	{
		return cancelText;
	}

	public String getDontShowText()
	{
		return dontShowText;
	}

	public boolean isShowAlways()
	{
		return showAlways;
	}

	/**
	 * @return every how many launches the ad is shown.
	 */
	public int getShowEvery() {
		return showEvery;
	}

	/**
	 * Fields are mutable until build() copies them. The same Builder can build several configs,
	 * and each one takes the values present at that moment.
	 */
	public static class Builder
	{
		/**
		 * These three are final because only the constructor sets them. They have no setters, so
		 * they cannot be changed after construction.
		 */
		private final String iconUrl;
		private final String title;
		private final String redirectUrl;

		private String mainImageUrl;
		private String description;

		/**
		 * An empty string rather than null, so a config built without a target package still has a
		 * non-null value here.
		 */
		private String targetPackage = "";

		private String ctaText;
		private String cancelText;
		private String dontShowText;

		private boolean showAlways = false;

		/**
		 * Defaults to 1, which makes every launch count divisible and so due.
		 */
		private int showEvery = 1;

		public Builder(final String iconUrl, final String title, final String redirectUrl)
		{
			this.iconUrl = iconUrl;
			this.title = title;
			this.redirectUrl = redirectUrl;
		}

		public Builder setMainImageUrl(final String mainImageUrl)
		{
			this.mainImageUrl = mainImageUrl;

			return this;
		}

		public Builder setDescription(final String description)
		{
			this.description = description;

			return this;
		}

		public Builder setCtaText(final String ctaText)
		{
			this.ctaText = ctaText;

			return this;
		}

		public Builder setCancelText(final String cancelText)
		{
			this.cancelText = cancelText;

			return this;
		}

		public Builder setDontShowText(final String dontShowText)
		{
			this.dontShowText = dontShowText;

			return this;
		}

		public Builder setShowAlways(final boolean always)
		{
			this.showAlways = always;

			return this;
		}

		/**
		 * Set integer for every launch you wish the ad to be displayed.
		 *
		 * @param showEvery int
		 * @return Builder
		 */
		public Builder setShowEvery(final int showEvery) {
			this.showEvery = showEvery;

			return this;
		}

		/**
		 * If the package is installed the cross ad won't be shown.
		 *
		 * @param targetPackage Package of the target application
		 * @return RalriNexConfig.Builder
		 */
		public Builder setTargetPackage(String targetPackage)
		{
			this.targetPackage = targetPackage;
			return this;
		}

		public RalriNexConfig build()
		{
			// The config is built first and checked afterwards, through its getters. A failed
			// check throws, so the half-valid object is never returned.
			final RalriNexConfig config = new RalriNexConfig(this);
			// Conditions check
			if (config.getIconUrl() == null || config.getIconUrl().isEmpty())
			{
				throw new IllegalArgumentException("Icon url is null or empty!");
			}

			// The main image and description are optional in the setters but required here. A
			// Builder that never calls setMainImageUrl or setDescription always fails at this
			// point.
			if (config.getMainImageUrl() == null || config.getMainImageUrl().isEmpty()) {
				throw new IllegalArgumentException("Main image url is null or empty!");
			}

			if (config.getTitle() == null || config.getTitle().isEmpty())
			{
				throw new IllegalArgumentException("Ad title is null or empty!");
			}

			if (config.getDescription() == null || config.getDescription().isEmpty())
			{
				throw new IllegalArgumentException("Ad description is null or empty!");
			}

			if (config.getRedirectUrl() == null || config.getRedirectUrl().isEmpty())
			{
				throw new IllegalArgumentException("Redirect url is null or empty!");
			}

			if (config.getCtaText() == null || config.getCtaText().isEmpty())
			{
				throw new IllegalArgumentException("Cta text is null or empty!");
			}

			if (config.getCancelText() == null || config.getCancelText().isEmpty())
			{
				throw new IllegalArgumentException("Cancel text is null or empty!");
			}

			if (config.getDontShowText() == null || config.getDontShowText().isEmpty())
			{
				throw new IllegalArgumentException("Don't show again text is null or empty!");
			}

			return config;
		}
	}
}
