/*
 * Holds the in-app help text as static data: one top-level list of twelve Japanese help topics,
 * each a HelpTopic with an id, a title, a subtitle and an ordered list of HelpBlock entries. The
 * blocks come in four kinds: Heading, Paragraph, ListItem and Illustration. Together they cover
 * reading boards and threads, searching, in-thread navigation, references and colour marks,
 * favourites and their update patrol, history, NG filtering, display settings, backup and data
 * migration, and stalled fetches. The file has no logic. Any screen that shows help reads this
 * list and gets the topics and blocks in the order written here.
 */
package jp.zalvavo.feature.settings

/**
 * Ids run H01 through H12 in ascending order, and each id appears only once, so a new topic needs
 * a fresh id. listOf gives a read-only List, so callers cannot add or remove topics through this
 * reference. Within a topic, blocks appear in the order listed. The second ListItem argument is
 * the literal marker text, such as "1.", "2." or "•". Numbered steps restart at "1." in each
 * topic, and adding a step means renumbering the following items by hand.
 * HelpIllustration.ResponseMenu is reused by H04 and H05, and Favorites by H06 and H07. H05 and
 * H08 have no Heading block at all.
 */
val helpTopics: List<HelpTopic> = listOf(
    HelpTopic(
        id = "H01",
        title = "板とスレッドを開く",
        subtitle = "ホームから国内・海外の板へ進む",
        blocks = listOf(
            HelpBlock.Heading("国内の板を開く"),
            HelpBlock.ListItem("画面下の「ホーム」を開き、エリアを選びます。", "1."),
            HelpBlock.ListItem("カテゴリをタップして展開し、読みたい板を選びます。", "2."),
            HelpBlock.ListItem("スレッド一覧からタイトルをタップすると、レスを読めます。", "3."),
            HelpBlock.Heading("海外の板を開く"),
            HelpBlock.Paragraph("ホームの「海外」を選び、国、カテゴリ、板の順に進みます。"),
            HelpBlock.Heading("一覧の更新と戻り方"),
            HelpBlock.Paragraph(
                "ニュース速報には、芸能など複数の板の記事が並びます。記事を開いた後の「板へ」と、お気に入りスレッドの板名は、その記事がある板を示します。"
            ),
            HelpBlock.Paragraph("スレッド一覧の画面下でページを切り替えたり、循環矢印の更新ボタンで一覧を取得し直したりできます。"),
            HelpBlock.Paragraph(
                "板のスレッド一覧は、表示するページの取得が終わると操作できます。次のページは先読みします。先読み中でも今のページのスレッドを開けます。"
            ),
            HelpBlock.Paragraph("戻る操作で直前の画面へ戻ります。スレッド画面の「板へ」を押すと、そのスレッドがある板の一覧を開きます。"),
        )
    ),
    HelpTopic(
        id = "H02",
        title = "スレッド・レスを検索する",
        subtitle = "板内・エリア内の検索と、スレッド内の絞り込み",
        blocks = listOf(
            HelpBlock.Heading("板内・エリア内で検索する"),
            HelpBlock.ListItem("板のスレッド一覧で、検索対象を「スレ」または「レス」から選びます。", "1."),
            HelpBlock.ListItem("検索範囲を「板内」または「エリア内」から選びます。", "2."),
            HelpBlock.ListItem("キーワードを入力し、「検索」を押します。", "3."),
            HelpBlock.Paragraph(
                "「スレ」はスレッドのタイトル、「レス」はレス本文を検索します。「エリア内」は、今開いているエリアのほかの板も対象になります。検索には通信が必要です。"
            ),
            HelpBlock.Paragraph(
                "対象や範囲を切り替えただけでは検索は始まりません。検索結果はページを切り替えて確認でき、レスの結果をタップすると該当レスの位置を開きます。戻る操作で検索結果、その前の板の一覧へ戻れます。"
            ),
            HelpBlock.Illustration(
                illustration = HelpIllustration.Search,
                caption = "「スレ／レス」と検索範囲は、ここで切り替えます。"
            ),
            HelpBlock.Heading("開いているスレッド内を絞り込む"),
            HelpBlock.Paragraph(
                "スレッド画面上部の「板へ」の左にある検索ボタンを押し、キーワードを入力します。一致するレスだけが表示され、見つかった語が強調されます。"
            ),
            HelpBlock.Paragraph("対象は取得済みのレスです。まだ取得していないレスは、取得されてから絞り込みの対象になります。戻る操作で元のスレッド表示へ戻れます。"),
        )
    ),
    HelpTopic(
        id = "H03",
        title = "スレッド内を移動する",
        subtitle = "「新」「読」など、画面下のボタンの使い方",
        blocks = listOf(
            HelpBlock.Paragraph("画面下のボタンで、表示位置やスレッドを切り替えられます。"),
            HelpBlock.Paragraph(
                "取得済みの本文があるときは、前回位置または取得済みの末尾を先に表示してから新着を取得します。取得後に設定に応じた「前回の表示位置」または新着の区切りへ滑らかにスクロールします。上端まで移動できない場合は末尾で止まります。取得中に広告枠の高さが変わっても位置補正を続けます。手動でスクロールした場合は表示位置を維持します。"
            ),
            HelpBlock.ListItem("「↑」先頭へ：スレッドの先頭へスクロールして移動します。", "•"),
            HelpBlock.ListItem("「⇊」末尾へ：取得済みのレスの末尾へスクロールして移動します。新着確認は「更新」で行います。", "•"),
            HelpBlock.ListItem("「新」新着へ：新着の区切りへ移動します。新着がない場合は取得済みの末尾へ移動します。", "•"),
            HelpBlock.ListItem("「読」前回の表示位置へ：このスレッドを開く前に保存されていた表示位置へ戻ります。前回位置がない場合は押せません。", "•"),
            HelpBlock.Paragraph("最後のレスの本文下端まで画面に表示すると、末尾を表示位置として保存します。下のマーカーや余白までスクロールする必要はありません。長文は折りたたんだ表示の下端でも末尾として保存します。展開した場合は展開後の本文下端で判定します。NGで本文が隠れている場合は対象外です。"),
            HelpBlock.ListItem("循環矢印の更新ボタン：新着レスを確認します。取得が中断している場合は、未取得レスの取得も再開します。", "•"),
            HelpBlock.ListItem("「←」前のスレッド：前スレが見つかっている場合に開けます。", "•"),
            HelpBlock.ListItem("「→」次のスレッド：次スレが見つかっている場合に開けます。", "•"),
            HelpBlock.Paragraph("作成直後など、まだ0レスのスレッドでは「まだレスがありません」と表示します。返信が付いた後は、更新ボタンで取得できます。"),
            HelpBlock.ListItem("「✎」ブラウザで開く：爆サイのページを外部ブラウザで開きます。書き込みはブラウザで行います。", "•"),
            HelpBlock.Illustration(
                illustration = HelpIllustration.ReaderControls,
                caption = "画面下のボタンで、表示位置やスレッドを切り替えられます。"
            ),
            HelpBlock.Paragraph("更新ボタンを押しても表示位置は自動で移動しません。新着を読む位置へ進むには「新」を押します。"),
            HelpBlock.Paragraph("「ここから新着」は新着の区切り、「前回の表示位置」は前回までの表示位置の目印です。「読」の戻り先は、そのスレッドを開いている間は変わりません。"),
        )
    ),
    HelpTopic(
        id = "H04",
        title = "返信・参照をたどる",
        subtitle = "アンカー・返信の確認と、レスへのジャンプ",
        blocks = listOf(
            HelpBlock.ListItem("本文中の「>>123」などをタップすると、参照先のレスがポップアップで表示されます。「>>123-125」のような範囲も開けます。", "•"),
            HelpBlock.ListItem("通常のスレッド画面でレス番号や「refs」をタップすると、そのレスに返信しているレスを確認できます。「refs」の数字は参照されている件数です。", "•"),
            HelpBlock.ListItem("レス本文のリンク以外の部分をタップすると、そのレスの参照先と返信を、会話のつながりとしてまとめて確認できます。最初はタップした基準レスの位置から表示します。上下にスクロールして参照先や返信を読み、「基準へ」で基準レスに戻れます。", "•"),
            HelpBlock.Paragraph("本文タップのツリーは、内容に合わせて本文表示領域の端近くまで広がります。長いツリーはポップアップ内をスクロールして読めます。ポップアップの外側や画面下の操作パネルをタップすると、開いているポップアップをまとめて閉じます。そのタップでパネルの更新や移動は実行されません。"),
            HelpBlock.ListItem("ポップアップからさらに参照先を開いた場合は、戻る操作で最後に開いたものから順に閉じます。", "•"),
            HelpBlock.Illustration(
                illustration = HelpIllustration.References,
                caption = "本文をタップすると、参照先と返信のつながりを確認できます。"
            ),
            HelpBlock.Heading("レスの本文位置へジャンプする"),
            HelpBlock.ListItem("通常のスレッド画面やポップアップに表示されているレス番号を長押しします。", "1."),
            HelpBlock.ListItem("メニューの「ここへジャンプ」を選ぶと、そのレスの本文位置へ移動します。", "2."),
            HelpBlock.Illustration(
                illustration = HelpIllustration.ResponseMenu,
                caption = "レス番号を長押しすると、色マークと「ここへジャンプ」のメニューが開きます。"
            ),
        )
    ),
    HelpTopic(
        id = "H05",
        title = "レスに色を付ける",
        subtitle = "気になるレスと、その直接の返信を見つけやすくする",
        blocks = listOf(
            HelpBlock.Paragraph(
                "レス番号を長押しし、黄・緑・青・桃（ピンク）から色を選びます。通常のスレッド画面と、取得済みレスのポップアップで使えます。"
            ),
            HelpBlock.Illustration(
                illustration = HelpIllustration.ResponseMenu,
                caption = "色を選ぶと、そのレスと直接の返信に色が付きます。"
            ),
            HelpBlock.Paragraph("そのレスに直接返信しているレスにも同じ色が付きます。返信のさらに先までは広がりません。返信に別の色を付けた場合は、その色が優先されます。"),
            HelpBlock.Paragraph("解除するには、色を付けたレスの番号を長押しして「このレスのマークを解除」を選びます。返信先から受け継いだ色を消すときは、元のレスのマークを解除します。自分で付けた色を解除した後、返信先の色が表示される場合もあります。"),
        )
    ),
    HelpTopic(
        id = "H06",
        title = "お気に入りを登録・整理する",
        subtitle = "板・スレッドの登録と、グループでの整理",
        blocks = listOf(
            HelpBlock.Heading("登録と解除"),
            HelpBlock.Paragraph("板やスレッドの星ボタンをタップして、お気に入りに登録します。画面下の「お気に入り」で、「板」と「スレ」を切り替えて開けます。"),
            HelpBlock.Paragraph("お気に入り一覧から解除するときは、星ボタンを長押しします。スレッドの「絞込」欄では、タイトルや板名で表示を絞れます。"),
            HelpBlock.Illustration(
                illustration = HelpIllustration.Favorites,
                caption = "お気に入り画面の歯車から、グループの管理を開けます。"
            ),
            HelpBlock.Heading("グループで分ける"),
            HelpBlock.Paragraph("お気に入り画面の歯車ボタンから「お気に入りグループ」を開きます。「グループ」で追加・名前の変更・削除、「板の設定」でスレッドの振り分け先を指定できます。"),
            HelpBlock.Illustration(
                illustration = HelpIllustration.Groups,
                caption = "「グループ」で追加・名前の変更・削除ができます。"
            ),
            HelpBlock.Paragraph("グループは最大10個、各グループにはスレッドを100件まで登録できます。登録先は板ごとに決まり、未設定の板は空きのある先頭のグループへ入ります。「板の設定」で所属を変えると、その板のお気に入りスレッドがまとめて移動します。"),
            HelpBlock.Illustration(
                illustration = HelpIllustration.BoardAssignments,
                caption = "「板の設定」を開き、板名の右にあるグループ名を押します。"
            ),
            HelpBlock.Illustration(
                illustration = HelpIllustration.BoardAssignmentChoices,
                caption = "移動先のグループを選びます。その板のお気に入りスレッドがまとめて移動します。"
            ),
            HelpBlock.Paragraph("複数のグループがあるときは、スレッドのお気に入り一覧を左右にスワイプして切り替えます。グループが1個のときは、グループ名や切り替え操作は表示されません。板のお気に入りにはグループ分けはありません。"),
            HelpBlock.Paragraph("上限に達した場合は、不要なお気に入りを解除するか、グループを整理してください。グループが自動で増えたり、登録済みのお気に入りが自動で入れ替わったりすることはありません。"),
        )
    ),
    HelpTopic(
        id = "H07",
        title = "お気に入りを更新・巡回する",
        subtitle = "新着を確認して、未読のあるスレッドを続けて読む",
        blocks = listOf(
            HelpBlock.Paragraph("サイト側で板URLの地域部分が変わった場合も、同じ板への転送を確認できれば更新を続けます。お気に入りの登録やグループの分類はそのまま保持します。"),
            HelpBlock.ListItem("お気に入り画面の「スレ」を開きます。", "1."),
            HelpBlock.ListItem("循環矢印の更新ボタンで、新着があるか確認します。", "2."),
            HelpBlock.ListItem("未読のあるスレッドがあれば、「巡回」で続けて読めます。", "3."),
            HelpBlock.Illustration(
                illustration = HelpIllustration.Favorites,
                caption = "画面下の更新・巡回ボタンで、新着を確認して続けて読めます。"
            ),
            HelpBlock.Paragraph("グループが複数ある場合は、今表示しているグループが更新・巡回の対象です。別のグループを更新中の場合は、完了してから改めて更新してください。"),
            HelpBlock.Paragraph("同じ板のお気に入りスレッドがすべて1000レスに到達している場合、その板の新着確認は省略します。1000レス未満、または総レス数がまだ分からないスレッドがある板は更新します。お気に入りの登録や取得済みのレスはそのまま残ります。"),
            HelpBlock.Paragraph("更新中の板名は1行で表示し、長い場合は横に流れます。操作パネル下端の細いラインは、対象の板のうち確認を終えた割合です。失敗した板も確認済みに数え、一部が失敗するとラインの色が変わります。完了後の結果から詳細を確認できます。"),
            HelpBlock.Paragraph("巡回中は上下にスクロールしてレスを読み、左右のスワイプでスレッドを切り替えます。最後のスレッドから次へ進むと、お気に入り一覧へ戻ります。巡回するスレッドは開始時に決まり、途中でお気に入りを追加しても今回の巡回対象は増えません。"),
            HelpBlock.Heading("「未読」の件数について"),
            HelpBlock.Paragraph("「未読」は、総レス数から取得済みレス数を引いた件数です。レスを取得すると減り、スクロールした位置では変わりません。前回までの表示位置は、スレッド画面の「読」で確認できます。"),
        )
    ),
    HelpTopic(
        id = "H08",
        title = "閲覧履歴を使う",
        subtitle = "最近開いたスレッドへ戻る・履歴を整理する",
        blocks = listOf(
            HelpBlock.Paragraph("画面下の「履歴」から、最近開いたスレッドをもう一度開けます。"),
            HelpBlock.Paragraph("履歴を整理するには、スレッドを長押しして選択し、「削除」を押します。複数の履歴を選択できます。お気に入りのスレッドは削除対象に選べません。"),
            HelpBlock.ListItem("「履歴のみ削除」：履歴の一覧から取り除き、取得済みのレス本文は残します。", "•"),
            HelpBlock.ListItem("「履歴とキャッシュを削除」：履歴・取得済みのレス本文・前回の表示位置・レスの色マークを削除します。次に開いたときは本文を取得し直します。", "•"),
        )
    ),
    HelpTopic(
        id = "H09",
        title = "NGでレスを非表示にする",
        subtitle = "キーワードと同一長文レスの表示を設定する",
        blocks = listOf(
            HelpBlock.Paragraph("「設定」の「NG設定」で、入力欄にキーワードを入力し、右隣の「追加」を押します。空欄や空白だけでは追加できません。登録したワードは編集・削除や、有効・無効の切り替えができます。上限は300件で、無効にしたワードも件数に含まれます。"),
            HelpBlock.Heading("表示方式を選ぶ"),
            HelpBlock.ListItem("「非表示」：本文を隠し、「[NGにより非表示]」と表示します。", "•"),
            HelpBlock.ListItem("「非表示（再表示可）」：「[NGにより非表示]」を長押しすると、本文を一時的に表示できます。", "•"),
            HelpBlock.ListItem("「完全非表示」：該当するレスを一覧に表示しません。", "•"),
            HelpBlock.Heading("同じ長文の繰り返しを非表示にする"),
            HelpBlock.Paragraph("「同一長文レスの自動NG」を有効にすると、同じスレッド内で30文字以上の完全に同じ本文が3回以上現れた場合にNGの対象になります。"),
        )
    ),
    HelpTopic(
        id = "H10",
        title = "表示と読み始める位置を変える",
        subtitle = "テーマ・文字サイズ・表示位置などを調整する",
        blocks = listOf(
            HelpBlock.Paragraph("「設定」から、見やすさや読み始める位置を変更できます。"),
            HelpBlock.ListItem("「テーマ」：システムの設定に合わせるか、ライト・ダークを指定します。", "•"),
            HelpBlock.ListItem("「ホーム初期エリア」：起動時に開くエリアを選びます。「前回の続き」では最後に選んだエリアを開きます。", "•"),
            HelpBlock.ListItem("「一覧の表示密度」：ゆったり・標準・コンパクトを選べます。", "•"),
            HelpBlock.ListItem("「リーダーのスレタイ表示」：通常・コンパクト・最小を選べます。", "•"),
            HelpBlock.ListItem("「リーダー本文」：大・標準・コンパクトを選べます。", "•"),
            HelpBlock.ListItem("「長文レスの折りたたみ」：長い本文を折りたたむ基準を選びます。本文の「続きを読む」で全体を表示し、「折りたたむ」で戻せます。", "•"),
            HelpBlock.Heading("読み始める位置"),
            HelpBlock.Paragraph(
                "初めて開くスレッドは、「新規スレの初期表示位置」で「先頭」または「最新」を選びます。「最新」では末尾側のレスを取得でき次第、その位置から表示します。"
            ),
            HelpBlock.Paragraph(
                "取得済みのスレッドでは、「通常時の表示位置」と「巡回時の表示位置」を別々に選べます。「新着」は新着の区切りから、「前回位置」は前回保存した位置から開きます。初期設定は通常時が「前回位置」、巡回時が「新着」です。"
            ),
            HelpBlock.Heading("次スレのお気に入り"),
            HelpBlock.Paragraph(
                "「次スレを自動でお気に入りに追加」と「次スレを開いたら元スレをお気に入りから外す」を個別に設定できます。初期設定は両方ともオフです。スレッド画面の次スレボタンで移動し、次スレを正常に開けたときに適用されます。まだ0レスのスレッドでも、正常に取得できれば適用されます。取得に失敗した場合は元スレを保持します。"
            ),
        )
    ),
    HelpTopic(
        id = "H11",
        title = "バックアップ・復元する",
        subtitle = "設定とお気に入りをファイルに保存する",
        blocks = listOf(
            HelpBlock.Paragraph(
                "「設定」の「設定とお気に入り」にある「エクスポート」で、保存先を選んでバックアップファイルを作成します。復元するときは「インポート」で保存したファイルを選びます。"
            ),
            HelpBlock.Heading("保存されるもの"),
            HelpBlock.ListItem("表示や閲覧動作の設定、NG設定と登録ワード。", "•"),
            HelpBlock.ListItem("お気に入りの板・スレッド、グループ構成、板の振り分け。", "•"),
            HelpBlock.ListItem("お気に入りスレッドの前回表示位置と、レスに付けた色マーク。", "•"),
            HelpBlock.Paragraph("取得済みのレス本文と閲覧履歴は、このバックアップには含まれません。復元後にスレッドを開くと、本文を取得します。"),
            HelpBlock.Paragraph("インポートでは設定を読み込み、お気に入りを既存の登録に合わせて取り込みます。グループや登録数の上限などで取り込めない場合は、表示される結果を確認してください。"),
            HelpBlock.Heading("スレッドが別の板へ移動したとき"),
            HelpBlock.Paragraph(
                "一覧・お気に入りの更新、検索結果やURLから開くとき、スレッドの取得で、サイト側の転送から同じスレッドの板移動を確認できた場合は、本文・既読位置・履歴・お気に入りを保って所属を更新します。スレッドIDも変更された場合は、取得時に保存内容を新しいIDへ引き継ぎます。同じグループ内でのID置換は100件登録済みでも行えます。再移行は不要です。お気に入りは移動先の板のグループ設定に従い、未設定なら元のグループを引き継ぎます。移動先のグループが上限の場合は、空きを作ってから再更新してください。移動を確認できない場合も、保存済みデータを残して理由を表示します。"
            ),
            HelpBlock.Heading("スレッドの所属エラーを調査する"),
            HelpBlock.Paragraph(
                "デバッグモードで一覧やお気に入りを更新すると、スレッドの所属が保存済みデータと異なる場合に、今回取得した情報・現在のDB・残っている旧DBの板IDとURLをログへ記録します。旧DBは該当スレッドだけを読み取り、変更しません。旧DBがない場合もその状態を記録します。調査中は旧DBを削除せず、エラー直後にデバッグログを共有してください。"
            ),
            HelpBlock.Heading("読み込み後のスクロール不足を調査する"),
            HelpBlock.Paragraph(
                "事前に「このアプリについて」のアプリ名を7回タップしてデバッグモードを有効にします。スレッドを開いて読み込み後の移動が足りないと感じたら、できれば追加スクロールせずスレッドを閉じ、デバッグログをエクスポートしてください。マーカーの位置・移動量・中断理由と閉じた時点の状態が記録されます。ログは直近500件なので、ほかのスレッドを開く前に共有してください。"
            ),
            HelpBlock.Heading("デバッグモードで再移行を評価する"),
            HelpBlock.Paragraph(
                "データの移行画面を表示している間は自動消灯しません。完了・エラー後は通常の消灯設定に戻ります。電源ボタンで画面を消した場合や別のアプリへ移った場合は、処理の継続を保証しません。移行途中でアプリが終了した場合、次回起動時に旧DBから最初から移行し直します。"
            ),
            HelpBlock.Paragraph(
                "「このアプリについて」のアプリ名を7回タップしてデバッグモードを有効にすると、「移行先DBを削除」が表示されます。移行元の旧DBが残っている場合に、DBの移行を繰り返し評価するための操作です。"
            ),
            HelpBlock.Paragraph(
                "確認画面で移行元・移行先と失われるデータを確認し、「予約して終了」を押します。旧DBの検査に成功するとアプリが終了します。アプリを開き直すと移行先DBを削除して再移行します。移行後に追加・変更したお気に入り、履歴、取得済みのレスなどは失われ、旧DBの時点へ戻ります。旧DBがない場合や検査に失敗した場合は理由を表示し、移行先DBを保持します。"
            ),
            HelpBlock.Paragraph(
                "通常の再起動や同じAPKの上書きでは再削除しません。もう一度評価するときはボタンから新たに予約してください。再移行後の各機能と10回以上の正常起動を確認し、移行した版でも旧データ削除を評価できます。旧DBを削除した後は再移行できず、デバッグモードの「移行先DBを削除」も表示されません。"
            ),
            HelpBlock.Heading("旧データを整理する"),
            HelpBlock.Paragraph(
                "通常起動ではDB全体の検査を繰り返さず、接続と移行完了状態を確認します。データ移行後にv2で通常画面まで10回以上起動し、移行した版と同じか新しい版を使っている場合、旧データが残っていれば削除の案内が表示されます。削除直前には現在のDBを改めて検査します。現在のお気に入りが正しく表示されていることを確認してから操作してください。"
            ),
            HelpBlock.Paragraph(
                "「あとで」を選んだ場合や案内を閉じた場合も、「設定」の「データ管理 > 旧データを削除」で容量を確認し、再確認後にまとめて削除できます。条件を満たさない場合や旧データがない場合は、この項目は表示されません。"
            ),
            HelpBlock.Paragraph(
                "削除するのは過去のバージョン用に残したデータです。現在のお気に入り・設定・取得済みのレスと、自分で書き出したバックアップファイルは削除されません。削除後は旧データを使って旧版へ戻せなくなります。削除できなかったデータは残りの容量を確認して再試行できます。"
            ),
        )
    ),
    HelpTopic(
        id = "H12",
        title = "取得が止まったとき・操作を確認したいとき",
        subtitle = "取得の再開・更新通知・ガイドの再表示",
        blocks = listOf(
            HelpBlock.Heading("初めて開くスレッド"),
            HelpBlock.Paragraph("初めて開くスレッドでは、先頭側と最新側のレスをそれぞれ最大2ページ分ずつ先に取得します。読み始める位置の設定側から取得し、間の未取得レスは閲覧時や補完処理で追加します。"),
            HelpBlock.Heading("レスの取得が止まったとき"),
            HelpBlock.Paragraph("スレッド画面に「中断・↻で再開」などが表示された場合は、通信できる状態に戻ってから循環矢印の更新ボタンを押してください。新着の確認と、未取得レスの取得を再開します。取得済みのレスはそのまま読めます。"),
            HelpBlock.Paragraph("「時間をおいて再取得してください」と表示された場合は、表示された秒数を待ってください。待機中はそのスレッドのレス取得を止め、時間が過ぎると自動で再取得します。再び拒否された場合は、待機時間を改めて表示します。取得済みのレスはそのまま読めます。"),
            HelpBlock.Paragraph("新着取得では、読み始める位置や現在の表示位置のページと、その前後1ページ、最新部分を優先します。前後のページが取得済みなら再取得しません。間に未取得レスが多く残っていても、必要な部分の取得後は読む操作に戻れます。残りは補完処理で順に取得します。補完が中断した場合は更新ボタンで再開できます。"),
            HelpBlock.Heading("アプリの新しいバージョンを確認する"),
            HelpBlock.Paragraph("通常版では、起動時に新しいバージョンが見つかると通知が表示されます。「主な変更点」がある場合は更新内容を読めます。長い説明は上下にスクロールしてください。"),
            HelpBlock.Paragraph("「ダウンロードページを開く」で配布ページへ進み、「あとで」で通知を閉じます。同じバージョンの通知は一度だけ表示されます。評価版では、この更新通知は表示されません。"),
            HelpBlock.Heading("操作の案内をもう一度見る"),
            HelpBlock.Paragraph("文章で操作を確認したいときは、「設定」の「使い方」を開きます。"),
            HelpBlock.Paragraph("実際の画面上でボタンなどを強調する案内をもう一度見たいときは、「設定」の「ガイドを再表示する」を押します。対象の画面や操作のタイミングでガイドが再び表示されます。"),
        )
    ),
)
